/*
 * Opens two coming-soon rows from the Me tab. Each opens ComingSoonActivity with its own text.
 */
package ir.melmeno.app.ui.misc

import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.studentHome
import org.junit.Assert.assertTrue
import org.junit.Test

/** The coming-soon pages, from their rows on the Me tab. */
class ComingSoonTest : AppTest() {

    @Test fun eachRowOpensItsOwnPage() {
        val main = studentHome()
        main.requireViewById<android.view.View>(R.id.navProfile).performClick()
        waitFor("me") { shows(main, "چهره‌های الهام‌بخش") }
        click(main.window.decorView, "چهره‌های الهام‌بخش")
        // follow takes the started intent off the queue, so the second follow sees only the second
        // row's screen.
        assertTrue(shows(follow(main, ComingSoonActivity::class.java), "داستانِ موفقیتِ قبول‌شدگان"))
        click(main.window.decorView, "چالش‌های کوانتومی")
        assertTrue(shows(follow(main, ComingSoonActivity::class.java), "مسابقات و چالش‌های علمیِ هفتگیِ کوانتوم"))
    }
}
