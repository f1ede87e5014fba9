/*
 * Logs in as the student and lands on MainActivity, whose Home opens NationalIdActivity when the
 * stored national ID is blank. The first test blanks the ID and enters nine digits, which gives
 * the format error and leaves the Store unchanged. Ten digits are then saved and close the form
 * with RESULT_OK. The second test keeps the existing ID and checks that Home starts nothing.
 */
package ir.melmeno.app.ui.student

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.HomeFragment
import ir.melmeno.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.Users
import stubserver.obj
import stubserver.s

/** Home asks once for a missing national ID. */
class NationalIdTest : AppTest() {
    private val studentId = "650000000000000000000001"

    /**
     * Clears HomeFragment's cache before each test, so Home data loaded in one test cannot carry
     * into the next.
     */
    @Before fun fresh() = HomeFragment.clearCache()

    private fun home(): MainActivity = follow(login("student"), MainActivity::class.java)

    @Test fun blankNationalIdOpensTheFormWhichStoresTenDigitsOnly() {
        // Blanking this field is what makes Home open the form in this test.
        Store.update(Users.COL, studentId, obj("nationalId" to ""))
        val main = home()
        val a = follow(main, NationalIdActivity::class.java)
        val input = a.requireViewById<EditText>(R.id.nationalIdInput)
        input.setText("123456789")
        a.requireViewById<View>(R.id.submitButton).performClick()
        assertEquals(a.getString(R.string.national_id_error_format), a.requireViewById<TextView>(R.id.errorText).text.toString())
        // A rejected entry must not reach the Store.
        assertEquals("", Store.get(Users.COL, studentId)!!.s("nationalId"))

        input.setText("1234567890")
        a.requireViewById<View>(R.id.submitButton).performClick()
        // Saving is asynchronous, so the test waits for the activity to finish before reading its
        // result code.
        waitFor("form closes") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("1234567890", Store.get(Users.COL, studentId)!!.s("nationalId"))
    }

    @Test fun aKnownNationalIdOpensNoForm() {
        val main = home()
        waitFor("home loaded") { shows(main, "مشاور: علی رضایی") }
        // peekNextStartedActivity leaves the queue as it is; null means Home started no activity
        // once loaded.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
