/*
 * Opens the advisors' page tile and waits for two pending reviews. It approves the review listed
 * first, then rejects the other after a confirm, and checks both the screen and the stored
 * reviews.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubserver.Store
import stubserver.s

/** Students' reviews of advisors are approved or rejected. */
class AdminReviewsTest : AppTest() {

    @Test fun oneReviewIsApprovedAndAnotherRejected() {
        val a = openTile(adminHome(), "صفحهٔ مشاوران", AdminReviewsActivity::class.java)
        waitFor("pending") { shows(a, "برنامه‌ریزی‌شون خیلی دقیقه") && shows(a, "تبلیغ: کانالِ ما را دنبال کنید") }
        assertEquals(true, shows(a, "الهام نوری ← علی رضایی"))

        // The first approve button in the container belongs to the top card. So the approval lands
        // on the record whose status is read back below.
        click(a.v(R.id.reviewsContainer), a.getString(R.string.reviews_action_approve))  // the newest first
        waitFor("approved") { !shows(a, "برنامه‌ریزی‌شون خیلی دقیقه") }
        assertEquals("approved", Store.get("reviews", "65a000000000000000000202")!!.s("status"))

        click(a.v(R.id.reviewsContainer), a.getString(R.string.reviews_action_reject))
        positive()
        waitFor("rejected") { !shows(a, "تبلیغ: کانالِ ما را دنبال کنید") }
        // A rejected review is removed from the store, not given a rejected status. With no review
        // left, the empty-state text becomes visible.
        assertNull(Store.get("reviews", "65a000000000000000000201"))
        assertEquals(true, a.v<android.view.View>(R.id.emptyStateText).isShown)
    }
}
