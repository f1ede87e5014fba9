package ir.melmeno.app.ui.content

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.main.studentHome
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The story viewer, from a story on Home. Its timer reads System.currentTimeMillis(): the viewer's package is
 * instrumented so that this reads Robolectric's clock, which the test advances.
 */
@Config(instrumentedPackages = ["ir.melmeno.app.ui.content"])
class StoryViewerTest : AppTest() {

    private fun tap(a: StoryViewerActivity, rightHalf: Boolean) {
        val root = a.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val x = if (rightHalf) root.width - 1f else 0f
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    @Test fun storiesStepByTapAndByTheirSixSecondTimer() {
        val main = studentHome()
        click(main.window.decorView, "شروع سال تحصیلی")
        val a = follow(main, StoryViewerActivity::class.java)
        waitFor("first story") { shows(a, "🎒 شروع سال تحصیلی") }
        // Left half = next, right half = previous (right-to-left layout).
        tap(a, rightHalf = false)
        assertTrue(shows(a, "📝 آزمون هفته") && !shows(a, "شروع سال تحصیلی"))
        tap(a, rightHalf = true)
        assertTrue(shows(a, "🎒 شروع سال تحصیلی"))

        ShadowLooper.idleMainLooper(5_900, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(shows(a, "شروع سال تحصیلی"))
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(shows(a, "آزمون هفته"))
        assertFalse(a.isFinishing)
        // After the last story the viewer closes.
        ShadowLooper.idleMainLooper(6_100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(a.isFinishing)
    }
}
