/*
 * Fills a job application over several steps and checks that a server draft saved on the way
 * refills the form when reopened. A bad phone number is refused, and a good one submits it. The
 * draft is removed from the server and from local preferences.
 */
package ir.melmeno.app.ui.misc

import android.content.Context
import android.content.DialogInterface
import android.view.View
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.MainActivity
import ir.melmeno.app.ui.main.studentHome
import ir.melmeno.app.ui.plans.field
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.s

/** The job application, filled in over its steps, kept as a draft, and submitted. */
class JobsTest : AppTest() {

    /**
     * Finds this test's applications by the applicant's name in "personal".
     */
    private fun mine() = Store.list("jobs") { it.getAsJsonObject("personal")?.s("name") == "مهسا رستمی" }

    private fun open(main: MainActivity): JobsActivity {
        click(main.window.decorView, "فرصتِ شغلی")
        return follow(main, JobsActivity::class.java)
    }

    /**
     * Step 5 taps submit. Smaller steps tap next and wait until the indicator shows that step in
     * Persian digits, so step 3 waits for "۳".
     */
    private fun next(a: JobsActivity, step: Int) {
        click(a.window.decorView, if (step == 5) "ارسالِ درخواست" else "بعدی")
        if (step < 5) waitFor("step $step") { shows(a, "مرحلهٔ ${"۰۱۲۳۴۵"[step]} از ۴") }
    }

    @Test fun applicationIsKeptAsADraftRefilledOnReopenAndSubmitted() {
        val main = studentHome()
        main.findViewById<View>(R.id.navProfile)!!.performClick()
        waitFor("me") { shows(main, "فرصتِ شغلی") }

        var a = open(main)
        field(a, "نام و نام خانوادگی").setText("مهسا رستمی")
        field(a, "کد ملی").setText("0071234567")
        // Goes from step 1 to step 2.
        next(a, 2)
        click(a.window.decorView, "تجربی")   // builds the biology-track grades
        next(a, 3)
        field(a, "زیست").setText("72")
        next(a, 4)
        // After three moves, exactly one draft is stored on the server, holding the fields typed
        // so far.
        val draft = Store.list("jobDrafts").single()
        assertEquals("72", draft.getAsJsonObject("konkurRecord").s("biology"))
        assertEquals("تجربی", draft.getAsJsonObject("education").s("highSchoolField"))
        a.finish()

        // Reopened: the draft fills the form again.
        a = open(main)
        assertEquals("مهسا رستمی", field(a, "نام و نام خانوادگی").text.toString())
        assertEquals("72", field(a, "زیست").text.toString())
        // Walks through to step 4 again with the refilled values.
        next(a, 2); next(a, 3); next(a, 4)
        field(a, "شمارهٔ تماس").setText("123")
        next(a, 5)
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "شمارهٔ تماس باید ۱۱ رقم و با ۰۹ شروع شود" }
        // The refused submit stores no application.
        assertTrue(mine().isEmpty())
        field(a, "شمارهٔ تماس").setText("09121112233")
        next(a, 5)
        waitFor("sent") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("درخواستِ همکاری‌ات ثبت شد؛ نتیجه را با شمارهٔ 09121112233 خبر می‌دهیم",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        val job = mine().single()
        assertEquals("pending", job.s("status"))
        assertEquals(listOf("مهسا رستمی", "72", "09121112233"), listOf(job.getAsJsonObject("personal").s("name"),
            job.getAsJsonObject("konkurRecord").s("biology"), job.getAsJsonObject("additional").s("contactPhone")))
        // Submitting deletes the server draft and the "job_draft" preference.
        assertTrue(Store.list("jobDrafts").isEmpty())
        assertNull(a.getSharedPreferences("quantum_ui", Context.MODE_PRIVATE).getString("job_draft", null))
        // Dismissing the success dialog closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("closed") { a.isFinishing }
    }
}
