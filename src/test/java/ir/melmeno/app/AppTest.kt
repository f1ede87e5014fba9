package ir.melmeno.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.ui.pomodoro.PomodoroEngine
import ir.melmeno.app.ui.widget.Notifier
import ir.melmeno.app.ui.login.LoginActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubserver.Server

/** Base of the app's tests: the stand-in server on this machine, and a user's path from the launcher. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        init { Server.ensure() }
        const val PASSWORD = "Passw0rd1"
        val PHONES = mapOf("student" to "09120000001", "advisor" to "09120000002",
            "admin" to "09120000003", "applicant" to "09120000004")
    }

    /**
     * Each test gets a new Application, while these objects live as long as the JVM: back to the
     * seed, and drop what they cached from the last test's Application (token store, timer, open chat).
     */
    @Before fun resetState() {
        Server.reset()
        for ((owner, field) in listOf(ApiClient to "retrofit", PomodoroEngine to "cachedState", PomodoroEngine to "cachedSettings"))
            owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(owner, null)
        Notifier.activeChatId = null
        // The user has allowed notifications, so the home screens don't ask (ChatTest takes that path).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After fun closeSocket() = SocketManager.disconnect()

    /** Runs the main looper until [cond] holds (network answers arrive on other threads). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(15)
        }
    }

    fun launch(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Starts the [cls] screen that [from] asked for, as the system would. Robolectric keeps one
     * queue of started intents for the whole app, so intents before it are passed over.
     */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T = start(from, cls).get()

    /** As [follow], keeping the screen's controller (for pause/resume). */
    fun <T : Activity> start(from: Activity, cls: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitFor("start of ${cls.simpleName}") {
            while (intent == null) {
                val next = shadowOf(from).nextStartedActivity ?: break
                if (next.component?.className == cls.name) intent = next
            }
            intent != null
        }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Logs in from the launcher as [role]'s seeded account (or the seeded account of phone [role]); returns the login screen. */
    fun login(role: String, password: String = PASSWORD): LoginActivity {
        val a = launch()
        a.v<EditText>(R.id.phoneInput).setText(PHONES[role] ?: role)
        a.v<EditText>(R.id.passwordInput).setText(password)
        a.v<View>(R.id.loginButton).performClick()
        return a
    }

    /** findViewById for a view the screen must have. */
    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** Every TextView text under [v], for asserting what a screen shows. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun shows(a: Activity, s: String) = texts(a.window.decorView).any { s in it }

    /** Clicks the first view under [root] whose text contains [label]. */
    fun click(root: View, label: String) {
        fun find(v: View): View? = when {
            v is TextView && label in v.text.toString() && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View? = find(root) ?: throw AssertionError("no view with text $label")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: throw AssertionError("nothing clickable for $label")).performClick()
    }

    /** Touches the middle of the shown text [label], scrolled into view, as a finger does: what lies on top there gets it. */
    fun touch(a: Activity, label: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        shadowOf(Looper.getMainLooper()).idle()
        val v = find(a.window.decorView) ?: throw AssertionError("no view with text $label")
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Contrast of [t]'s text on its background fill over [under] (1 to 21; text reads from 4.5). */
    fun contrast(t: TextView, under: Int = Color.WHITE): Double = ColorUtils.calculateContrast(t.currentTextColor,
        ColorUtils.compositeColors((t.background.current as GradientDrawable).color!!.defaultColor, under))
}
