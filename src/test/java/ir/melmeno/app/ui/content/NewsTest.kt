package ir.melmeno.app.ui.content

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.plans.fromMe
import ir.melmeno.app.ui.plans.settled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The news and blog lists show published items only, pinned first. */
class NewsTest : AppTest() {

    @Test fun onlyPublishedItemsShowPinnedFirst() {
        val a = fromMe("اخبار", NewsActivity::class.java)
        waitFor("news") { shows(a, "زمان ثبت‌نام کنکور اعلام شد") }
        val t = texts(a.window.decorView)
        // The pinned item is older, yet comes first; the unpublished one (pinned, newest) is absent.
        val titles = t.filter { it == "زمان ثبت‌نام کنکور اعلام شد" || it == "آزمون آزمایشی جدید اضافه شد" }
        assertEquals(listOf("زمان ثبت‌نام کنکور اعلام شد", "آزمون آزمایشی جدید اضافه شد"), titles)
        assertFalse(shows(a, "پیش‌نویس خبر منتشرنشده"))

        click(a.window.decorView, "✍️ بلاگ")
        waitFor("blog") { shows(a, "ده نکته برای تمرکز بیشتر") }
        settled(a)
        assertFalse(shows(a, "پیش‌نویس مقاله") || shows(a, "آزمون آزمایشی جدید اضافه شد"))
    }
}
