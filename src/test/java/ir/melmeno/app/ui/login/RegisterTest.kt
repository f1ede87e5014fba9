/*
 * Registers a student through the launcher's register link, with a code request, a details form
 * and a submit. signsIn then proves the new account's password works. With a wrong code, the
 * server's error appears and no user is stored.
 */
package ir.melmeno.app.ui.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Sms
import stubserver.Users
import stubserver.s

/** From the launcher (signed out), types [phone] and [password] and taps log in; true when the home screen is started. */
fun AppTest.signsIn(phone: String, password: String): Boolean {
    // Clears any stored session so that it does not carry over into this login.
    TokenStore(RuntimeEnvironment.getApplication()).clear()
    val a = launch()
    // Drains activities already started, so the peeks below see only what this login starts.
    while (shadowOf(a).nextStartedActivity != null) Unit
    a.requireViewById<EditText>(R.id.phoneInput).setText(phone)
    a.requireViewById<EditText>(R.id.passwordInput).setText(password)
    a.requireViewById<View>(R.id.loginButton).performClick()
    val error = a.requireViewById<TextView>(R.id.errorText)
    // Waits for either outcome: a started activity on success, or a visible error on failure.
    waitFor("login answer") { shadowOf(a).peekNextStartedActivity() != null || error.visibility == View.VISIBLE }
    return shadowOf(a).peekNextStartedActivity() != null
}

/** Register as a student from the launcher's register link. */
class RegisterTest : AppTest() {
    /**
     * This phone has no user in the store, as the failed test's assertNull confirms.
     */
    private val phone = "09121112233"

    private fun openRegister(): RegisterActivity {
        val login = launch()
        login.requireViewById<View>(R.id.registerLink).performClick()
        return follow(login, RegisterActivity::class.java)
    }

    /** Requests a code for [phone] and fills the whole form with [code]. */
    private fun fillForm(a: RegisterActivity, code: (String) -> String) {
        a.requireViewById<EditText>(R.id.phoneInput).setText(phone)
        a.requireViewById<View>(R.id.requestOtpButton).performClick()
        // The details stage appears only after the code request succeeds.
        waitFor("details stage") { a.requireViewById<View>(R.id.detailsStage).visibility == View.VISIBLE }
        a.requireViewById<EditText>(R.id.otpInput).setText(code(Sms.lastCode.getValue(phone)))
        a.requireViewById<EditText>(R.id.firstNameInput).setText("نیما")
        a.requireViewById<EditText>(R.id.lastNameInput).setText("کاظمی")
        a.requireViewById<EditText>(R.id.nationalIdInput).setText("0011223344")
        a.requireViewById<EditText>(R.id.passwordInput).setText("NewPass12")
        a.requireViewById<EditText>(R.id.password2Input).setText("NewPass12")
        // Index 1 of the grade spinner, which the first test expects to be stored as the grade.
        a.requireViewById<android.widget.Spinner>(R.id.gradeSpinner).setSelection(1)
        a.requireViewById<View>(R.id.genderMaleChip).performClick()
        a.requireViewById<android.widget.CheckBox>(R.id.termsCheckbox).isChecked = true
        a.requireViewById<View>(R.id.submitButton).performClick()
    }

    @Test fun registersLogsInAndCanSignInAgain() {
        val a = openRegister()
        // Passes the real code unchanged.
        fillForm(a) { it }
        follow(a, MainActivity::class.java)
        val store = TokenStore(a)
        assertEquals("student", store.userRole)
        assertEquals(phone, store.userPhone)
        val u = Users.byPhone(phone)!!
        // The token store's user id is the stored user's _id.
        assertEquals(store.userId, u.s("_id"))
        assertEquals(listOf("نیما کاظمی", "0011223344", "یازدهم", "ریاضی", "مرد"),
            listOf("name", "nationalId", "grade", "field", "gender").map { u.s(it) })
        // The password chosen at registration also works for a fresh login.
        assertTrue(signsIn(phone, "NewPass12"))
    }

    @Test fun wrongCodeShowsTheServersMessageAndRegistersNobody() {
        val a = openRegister()
        // Always sends a wrong code: 22222 if the real one is 11111, otherwise 11111.
        fillForm(a) { if (it == "11111") "22222" else "11111" }
        val error = a.requireViewById<TextView>(R.id.errorText)
        // Waiting for the submit button to be enabled as well ensures the request has finished.
        waitFor("error") { error.visibility == View.VISIBLE && a.requireViewById<View>(R.id.submitButton).isEnabled }
        assertEquals("کد تأیید نادرست یا منقضی شده است", error.text.toString())
        assertNull(Users.byPhone(phone))
        // The register screen stays open for another try.
        assertFalse(a.isFinishing)
    }
}
