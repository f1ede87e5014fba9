/*
 * Tests the generic list screens opened by key: banners, news, content review, jobs, testimonials,
 * document verification and recruit exams. Each action starts from a card's button through tap, is
 * confirmed or answered in a dialog, and is checked in the store. Waits are used because updates
 * arrive asynchronously. seedQueues prepares the review queues used by the second and third tests.
 */
package ir.melmeno.app.ui.admin.crud

import android.content.DialogInterface
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.admin.adminHome
import ir.melmeno.app.ui.admin.cardOf
import ir.melmeno.app.ui.admin.dialog
import ir.melmeno.app.ui.admin.editByHint
import ir.melmeno.app.ui.admin.pick
import ir.melmeno.app.ui.admin.positive
import ir.melmeno.app.ui.widget.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.b
import stubserver.obj
import stubserver.s

/** List toggles and actions (approve/reject with a note, pin, publish), filters and search. */
class CrudActionsTest : AppTest() {

    /**
     * Finds the card showing [row] and clicks the button labelled [label] inside it.
     */
    private fun tap(list: CrudListActivity, row: String, label: String) = click(cardOf(list.window.decorView, row), label)

    @Test fun toggleKeepsOneBannerActiveAndNewsArePinnedPublishedFilteredAndSearched() {
        // Four extra published news push the list past six rows, so the search field appears.
        repeat(4) { Store.insert("news", obj("title" to "خبرِ شماره ${it + 1}", "published" to true)) }
        val home = adminHome()
        val banners = openCrud(home, "banners")
        waitFor("banners") { shows(banners, "جشنواره نوروزی") }
        // The button shows the banner's inactive state, and clicking it turns that banner on.
        tap(banners, "جشنواره نوروزی", "غیرفعال")
        // The stand-in stores the toggle, then turns the other banner off: wait for both.
        waitFor("toggled") { Store.get("banners", "6570000000000000000a0002")!!.b("isActive") == true &&
            Store.get("banners", "6570000000000000000a0001")!!.b("isActive") == false }

        val news = openCrud(home, "news")
        waitFor("news") { shows(news, "پیش‌نویس خبر منتشرنشده") }
        tap(news, "آزمون آزمایشی جدید اضافه شد", "📌 سنجاق")
        // get may return null, so the safe call makes the wait keep polling instead of throwing.
        waitFor("pinned") { Store.get("news", "65c000000000000000000302")?.b("pinned") == true }
        // The preview shows the post's body, as text.
        tap(news, "آزمون آزمایشی جدید اضافه شد", "👁 پیش‌نمایش")
        // The body text is compared after trimming surrounding whitespace.
        assertTrue(texts(dialog().window!!.decorView).any { it.trim() == "آزمون جامع زیست." })
        tap(news, "پیش‌نویس خبر منتشرنشده", "منتشر کن")
        waitFor("published") { Store.get("news", "65c000000000000000000303")?.b("published") == true }
        // Publishing also stamps a publishedAt value.
        assertNotNull(Store.get("news", "65c000000000000000000303")!!.s("publishedAt"))

        // Filters count all rows; the search (shown past six rows) narrows the chosen filter.
        waitFor("reloaded") { shows(news, "منتشرشده (${fa(7)})") }
        click(news.window.decorView, "پیش‌نویس (")
        // After the only draft was published, the draft filter lists nothing.
        assertTrue(shows(news, "موردی پیدا نشد"))
        click(news.window.decorView, "همه (")
        editByHint(news.window.decorView, "🔍 جست‌وجو").setText("شماره 3")
        assertTrue(shows(news, "خبرِ شماره 3"))
        // The search leaves only the matching row, hiding both the other inserted news and a
        // seeded one.
        assertFalse(shows(news, "خبرِ شماره 2") || shows(news, "زمان ثبت‌نام کنکور اعلام شد"))
    }

    @Test fun reviewsAreApprovedOrRejectedWithANote() {
        seedQueues()
        val home = adminHome()
        val content = openCrud(home, "content_review")
        waitFor("submissions") { shows(content, "پادکستِ برنامه‌ریزی") }
        tap(content, "پادکستِ برنامه‌ریزی", "✅ تأیید")
        editByHint(dialog().window!!.decorView, "امتیاز").setText("20")
        editByHint(dialog().window!!.decorView, "یادداشت برای مشاور (اختیاری)").setText("عالی بود")
        positive()
        waitFor("approved") { Store.find("contentSubmissions") { it.s("title") == "پادکستِ برنامه‌ریزی" }!!.s("status") == "approved" }
        val ok = Store.find("contentSubmissions") { it.s("title") == "پادکستِ برنامه‌ریزی" }!!
        // The note and the points entered in the dialog are stored on the submission.
        assertEquals(listOf("عالی بود", "20"), listOf("adminNote", "pointsAwarded").map { ok.s(it) })
        // Approving adds the awarded points to the advisor's contentScore.
        assertEquals("20", Store.get("users", ADVISOR_ID)!!.s("contentScore"))
        tap(content, "جزوه‌ی فیزیک", "❌ رد")
        editByHint(dialog().window!!.decorView, "دلیلِ رد (اختیاری)").setText("ناقص است")
        positive()
        waitFor("rejected") { Store.find("contentSubmissions") { it.s("title") == "جزوه‌ی فیزیک" }!!.s("status") == "rejected" }
        // A rejection leaves the advisor's score at 20.
        assertEquals("20", Store.get("users", ADVISOR_ID)!!.s("contentScore"))
        waitFor("badges") { shows(content, "تأییدشده") && shows(content, "ردشده") }

        val jobs = openCrud(home, "jobs")
        waitFor("jobs") { shows(jobs, "کاوه مرادی") }
        tap(jobs, "کاوه مرادی", "❌ رد")
        editByHint(dialog().window!!.decorView, "دلیلِ رد (اختیاری)").setText("ظرفیت تکمیل است")
        positive()
        // find with a true predicate returns the first job, the only one this test touches.
        waitFor("job rejected") { Store.find("jobs") { true }!!.s("status") == "rejected" }
        assertEquals("ظرفیت تکمیل است", Store.find("jobs") { true }!!.s("adminNote"))

        val testimonials = openCrud(home, "testimonials")
        waitFor("testimonials") { shows(testimonials, "نیلوفر صادقی") }
        tap(testimonials, "نیلوفر صادقی", "✅ تأیید")
        waitFor("testimonial approved") { Store.find("testimonials") { it.s("studentName") == "نیلوفر صادقی" }!!.b("isApproved") == true }
        // Approval sets both the isApproved flag and an approved status.
        assertEquals("approved", Store.find("testimonials") { it.s("studentName") == "نیلوفر صادقی" }!!.s("status"))
    }

    @Test fun approvedDocumentsUnlockTrainingAndAnApprovedExamMakesAnAdvisor() {
        seedQueues()
        val home = adminHome()
        val docs = openCrud(home, "verification")
        waitFor("documents") { shows(docs, "رضا کریمی") }
        tap(docs, "رضا کریمی", "✅ تأیید")
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()  // not without a yes
        // Cancelling leaves docsApproved unset, so it reads back as null.
        assertEquals(null, Store.get("users", APPLICANT_ID)!!.b("docsApproved"))
        tap(docs, "رضا کریمی", "✅ تأیید")
        positive()
        waitFor("verified") { Store.get("verification", "6500000000000000000e0201")!!.s("status") == "approved" }
        // Approving the document marks the applicant's user record as approved.
        assertEquals(true, Store.get("users", APPLICANT_ID)!!.b("docsApproved"))

        val exams = openCrud(home, "recruit_exams")
        waitFor("attempts") { shows(exams, "رضا کریمی") && shows(exams, "در انتظار") }
        tap(exams, "رضا کریمی", "✅ تأیید (مشاور بشه)")
        // The second option of the picker is the work field; the applicant then becomes an advisor
        // in ریاضی.
        pick(1)
        waitFor("approved") { Store.find("advisorExamAttempts") { true }!!.s("status") == "approved" }
        assertEquals(listOf("advisor", "ریاضی"), listOf("role", "workField").map { Store.get("users", APPLICANT_ID)!!.s(it) })
    }
}
