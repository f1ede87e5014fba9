/*
 * Checks the account screen reached from the Me tab. It prefills the stored email and city, saves
 * a changed city, refuses a weak password, and accepts a valid one. The valid one replaces the old
 * password for later logins.
 */
package ir.melmeno.app.ui.main

import android.view.View
import android.widget.EditText
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.base.FragmentHostActivity
import ir.melmeno.app.ui.login.signsIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.Users
import stubserver.obj
import stubserver.s

/** Account details and password from the Me tab. */
class ProfileTest : AppTest() {
    /**
     * The seeded student's id, whose record is edited and read back below.
     */
    private val studentId = "650000000000000000000001"

    @Test fun accountIsPrefilledSavedAndThePasswordChanges() {
        // Clears Home's cache so the screen reloads data after the store edit below.
        HomeFragment.clearCache()
        // Writes the email and city before login so the form has values to prefill.
        Store.update(Users.COL, studentId, obj("email" to "sara@example.com", "city" to "تهران"))
        val main = follow(login("student"), MainActivity::class.java)
        main.requireViewById<View>(R.id.navProfile).performClick()
        // click throws while the row is not yet on screen, so it is retried until it succeeds.
        waitFor("me tab") { runCatching { click(main.window.decorView, "اطلاعاتِ حساب و رمز عبور") }.isSuccess }
        val a = follow(main, FragmentHostActivity::class.java)
        fun edit(id: Int) = a.requireViewById<EditText>(id)
        // The form is filled asynchronously from the server.
        waitFor("prefill") { edit(R.id.emailInput).text.toString() == "sara@example.com" }
        assertEquals("تهران", edit(R.id.cityInput).text.toString())
        assertTrue(shows(a, "0012345678"))

        edit(R.id.cityInput).setText("شیراز")
        a.requireViewById<View>(R.id.saveAccountButton).performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.profile_save_success) }
        assertEquals("شیراز", Store.get(Users.COL, studentId)!!.s("city"))

        // Fills the old password and the new one twice, then taps save.
        fun change(new: String) {
            edit(R.id.oldPasswordInput).setText(PASSWORD)
            edit(R.id.newPasswordInput).setText(new)
            edit(R.id.newPassword2Input).setText(new)
            a.requireViewById<View>(R.id.savePasswordButton).performClick()
        }
        change("weakpass1")
        // "weakpass1" has no uppercase letter, and the error is read at once with no wait.
        assertEquals(a.getString(R.string.profile_password_error_upper), ShadowToast.getTextOfLatestToast())
        change("Better123")
        waitFor("changed") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.profile_password_success) }
        assertEquals("Better123", Store.get(Users.COL, studentId)!!.s("password"))
        // The old password no longer signs in, and the new one does.
        assertFalse(signsIn(PHONES.getValue("student"), PASSWORD))
        assertTrue(signsIn(PHONES.getValue("student"), "Better123"))
    }
}
