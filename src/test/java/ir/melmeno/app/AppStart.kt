package ir.melmeno.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here: runs the manifest's launcher activity under Robolectric against the
 * stand-in server and saves the first screen as a PNG (target/start.png). With
 * -Dstart.role=student|advisor|admin|applicant it then logs in as that seeded account and saves
 * the role's home as target/start-<role>.png. Not part of the test run (see pom.xml).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fa")
class AppStart : AppTest() {

    @Test fun start() {
        val login = launch()
        settle()
        save(login, "start")
        val role = System.getProperty("start.role") ?: return
        val app = shadowOf(login.application)
        login(role)
        waitFor("home") { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        val home = Robolectric.buildActivity(Class.forName(intent.component!!.className)
            .asSubclass(Activity::class.java), intent).setup().get()
        settle()
        save(home, "start-$role")
    }

    /** Lets the screen's network answers arrive. */
    private fun settle() = runCatching { waitFor(timeoutMs = 2000) { false } }

    private fun save(a: Activity, name: String) {
        val root: View = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2200)
        val bmp = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val f = File(System.getProperty("start.dir", "target"), "$name.png")
        f.parentFile.mkdirs()
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${f.absolutePath}")
    }
}
