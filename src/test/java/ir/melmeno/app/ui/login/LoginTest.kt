/*
 * Checks logging in from the launcher: an empty form rejected on the device, a wrong password
 * answered with the server's own message, and a right one that stores the user and opens Home.
 */
package ir.melmeno.app.ui.login

import android.view.View
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Log in from the launcher. */
class LoginTest : AppTest() {

    /**
     * The error is checked with no waitFor, so the app refuses before any request completes.
     */
    @Test fun emptyPhoneIsRefusedWithoutAsking() {
        val a = launch()
        a.v<View>(R.id.loginButton).performClick()
        val error = a.v<TextView>(R.id.errorText)
        assertEquals(a.getString(R.string.login_error_fields), error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)
    }

    @Test fun wrongPasswordShowsTheServersMessage() {
        val a = login("student", "Wrong0pass")
        val error = a.v<TextView>(R.id.errorText)
        waitFor("error") { error.visibility == View.VISIBLE }
        // The server's own words, not the app's generic or network error.
        val shown = error.text.toString()
        // Ruling out both generic strings shows the text came from the server.
        assertTrue(shown.isNotBlank() && shown != a.getString(R.string.login_error_generic) &&
            shown != a.getString(R.string.login_error_network))
        // A failed login stores no token.
        assertTrue(TokenStore(a).token.isNullOrBlank())
    }

    @Test fun rightPasswordStoresTheUserAndOpensTheRolesHome() {
        val a = login("student")
        // follow fails unless MainActivity was started.
        val home = follow(a, MainActivity::class.java)
        val store = TokenStore(home)
        assertNotNull(store.token)
        assertEquals("student", store.userRole)
        assertEquals(PHONES["student"], store.userPhone)
        assertNotNull(store.userId)
        assertTrue(store.userName!!.isNotBlank())
        // The launcher closes itself after a successful login.
        assertTrue(a.isFinishing)
    }
}
