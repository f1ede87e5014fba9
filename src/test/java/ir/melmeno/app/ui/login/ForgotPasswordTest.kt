/*
 * Checks resetting a password through the launcher's forgot link. The shared reset helper requests
 * a code, reads the one the stub server sent, and submits a new password. The first test proves
 * the new password logs in and the old one does not. The second proves a wrong code changes
 * nothing.
 */
package ir.melmeno.app.ui.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Sms
import stubserver.Users
import stubserver.s
import java.time.Duration

/** Reset a forgotten password from the launcher's link. */
class ForgotPasswordTest : AppTest() {
    private val phone = PHONES.getValue("student")

    /** Opens the screen from the launcher, asks a code, then sends [code] with the new password. */
    private fun reset(code: (String) -> String): ForgotPasswordActivity {
        val login = launch()
        login.requireViewById<View>(R.id.forgotPasswordLink).performClick()
        val a = follow(login, ForgotPasswordActivity::class.java)
        a.requireViewById<EditText>(R.id.phoneInput).setText(phone)
        a.requireViewById<View>(R.id.requestOtpButton).performClick()
        // The reset stage appears only after the server has accepted the code request.
        waitFor("reset stage") { a.requireViewById<View>(R.id.resetStage).visibility == View.VISIBLE }
        // Sms.lastCode holds the code the stub server sent to this phone, and the lambda may pass
        // it on or replace it.
        a.requireViewById<EditText>(R.id.otpInput).setText(code(Sms.lastCode.getValue(phone)))
        a.requireViewById<EditText>(R.id.newPasswordInput).setText("Fresh1234")
        a.requireViewById<View>(R.id.resetButton).performClick()
        waitFor("answer") { a.requireViewById<View>(R.id.messageText).visibility == View.VISIBLE }
        return a
    }

    @Test fun newPasswordLogsInAndTheOldOneNoLonger() {
        val a = reset { it }
        assertEquals(a.getString(R.string.forgot_password_success), a.requireViewById<TextView>(R.id.messageText).text.toString())
        // Advancing the main looper by 1.5 s lets the screen's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(a.isFinishing)
        assertTrue(signsIn(phone, "Fresh1234"))
        assertFalse(signsIn(phone, PASSWORD))
    }

    @Test fun wrongCodeKeepsTheOldPassword() {
        // Always sends a code that differs from the real one: 22222 if the real code is 11111,
        // otherwise 11111.
        val a = reset { if (it == "11111") "22222" else "11111" }
        assertEquals("کد تأیید نادرست یا منقضی شده است", a.requireViewById<TextView>(R.id.messageText).text.toString())
        assertEquals(PASSWORD, Users.byPhone(phone)!!.s("password"))
        // The button is enabled again, so the user can retry.
        assertTrue(a.requireViewById<View>(R.id.resetButton).isEnabled)
    }
}
