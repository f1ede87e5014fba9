package ir.melmeno.app.ui.misc

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.main.studentHome
import org.junit.Assert.assertTrue
import org.junit.Test

/** S33: the coming-soon page. Nothing in the app opens it yet, so it is opened the way its own open() implies. */
class ComingSoonTest : AppTest() {

    @Test fun eachKindShowsItsOwnPage() {
        val main = studentHome()
        ComingSoonActivity.open(main, "inspiring")
        val a = follow(main, ComingSoonActivity::class.java)
        assertTrue(shows(a, "چهره‌های الهام‌بخش") && shows(a, "داستانِ موفقیتِ قبول‌شدگان"))
        ComingSoonActivity.open(main, "challenges")
        assertTrue(shows(follow(main, ComingSoonActivity::class.java), "چالش‌های کوانتومی"))
    }
}
