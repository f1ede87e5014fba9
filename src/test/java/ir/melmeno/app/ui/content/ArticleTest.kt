package ir.melmeno.app.ui.content

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.plans.fromMe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubserver.Store
import stubserver.s

/** A news item opens as an article with its HTML body. */
class ArticleTest : AppTest() {

    @Test fun newsItemOpensAsAnArticleWithItsBody() {
        val news = fromMe("اخبار", NewsActivity::class.java)
        waitFor("news") { shows(news, "زمان ثبت‌نام کنکور اعلام شد") }
        click(news.window.decorView, "زمان ثبت‌نام کنکور اعلام شد")
        val a = follow(news, ArticleActivity::class.java)
        waitFor("article") { texts(a.window.decorView).count { it == "زمان ثبت‌نام کنکور اعلام شد" } == 2 }  // bar and heading
        // The body's HTML is rendered, not shown as markup.
        assertEquals(1, texts(a.window.decorView).count { it.trim() == "ثبت‌نام از اول بهمن آغاز می‌شود." })
        assertFalse(texts(a.window.decorView).any { "<p>" in it })
        assertEquals("13", Store.get("news", "65c000000000000000000301")!!.s("views"))
    }
}
