/*
 * Checks the advisor's content screen against the stub Store. A seeded approved submission is
 * listed with its score and status, and a new link submission is stored as pending. A missing
 * title, or a link without a scheme, is refused before anything is stored.
 */
package ir.melmeno.app.ui.advisor

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.admin.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.obj
import stubserver.s

/** Content is submitted and listed with its status. */
class AdvisorContentTest : AppTest() {

    private fun contentScreen(): AdvisorContentActivity {
        val c = tile(advisorHome(), "تولیدِ محتوا", AdvisorContentActivity::class.java)
        // The types arrive from the server, so waiting for one of their labels makes the screen
        // ready for taps.
        waitFor("types") { shows(c, "پادکست (۱۰)") }
        return c
    }

    @Test fun linkIsSubmittedAndListedWithItsStatus() {
        Store.insert("contentSubmissions", obj("advisorId" to ADVISOR, "title" to "جزوه‌ی ژنتیک", "contentTypeName" to "جزوه",
            "status" to "approved", "pointsAwarded" to 20, "fileKind" to "pdf", "fileUrl" to "/uploads/x.pdf"))
        val c = contentScreen()
        assertTrue(shows(c, "جزوه (۱۵)"))
        assertFalse(shows(c, "وبینار")) // inactive type
        assertEquals("۲۰", textView(c, "۲۰").text.toString()) // score of approved content
        assertTrue(shows(c, "✅ تأیید شد"))

        // The type picked here decides contentType and contentTypeName below, whatever the title
        // says.
        tap(c, "جزوه (۱۵)")
        input(c, "عنوان").setText("پادکستِ مدیریتِ زمان")
        tap(c, "🔗 لینک")
        input(c, "https://…").setText("https://example.org/podcast/1")
        tap(c, "📤 ارسال برای بررسی")
        waitFor("listed") { shows(c, "پادکستِ مدیریتِ زمان") && shows(c, "⏳ در انتظارِ بررسی") }

        val s = Store.list("contentSubmissions") { it.s("title") == "پادکستِ مدیریتِ زمان" }.single()
        assertEquals(listOf(ADVISOR, "653000000000000000000002", "جزوه", "https://example.org/podcast/1", "pending"),
            listOf("advisorId", "contentType", "contentTypeName", "link", "status").map { s.s(it) })
    }

    @Test fun submissionWithoutTitleOrWithABadLinkIsNotSent() {
        val c = contentScreen()
        tap(c, "🔗 لینک")
        input(c, "https://…").setText("example.org/x")
        // The title is checked before the link, so this first tap reports only the missing title.
        tap(c, "📤 ارسال برای بررسی")
        assertEquals("عنوان الزامیه", toast())
        input(c, "عنوان").setText("یک لینک")
        tap(c, "📤 ارسال برای بررسی")
        assertEquals("لینک باید با http:// یا https:// شروع بشه", toast())
        assertTrue(Store.list("contentSubmissions").isEmpty())
    }
}
