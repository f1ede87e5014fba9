/*
 * Checks the advisors list and an advisor's profile for the student ME, using data that
 * advisorsAndReview adds to the Store: a full female advisor and one approved review of ALI. The
 * first test toggles the availability and gender chips, checks which advisors remain, and opens
 * the full advisor's profile. The second rates a review and then likes and dislikes it, and
 * reserves ALI, which starts PlansActivity. It then opens the full advisor, whose reserve button
 * only shows a toast and whose waitlist button adds a waitlist record.
 */
package ir.melmeno.app.ui.student

import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.plans.PlansActivity
import ir.melmeno.app.ui.plans.all
import ir.melmeno.app.ui.plans.fromMe
import ir.melmeno.app.ui.plans.settled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.obj
import stubserver.s

/**
 * Store ids of the logged-in student, the advisor ALI and another student. The second test expects
 * ME's rating and dislike under the first id.
 */
private const val ME = "650000000000000000000001"
private const val ALI = "650000000000000000000002"
private const val NIMA = "650000000000000000000011"

/** The advisors list and an advisor's profile. */
class AdvisorsTest : AppTest() {

    /** Test-only data: a female advisor at level 0 (capacity 2) with two students, and an approved review of Ali by another student. */
    private fun advisorsAndReview(): String {
        // The returned id is what the waitlist check at the end of the second test matches on.
        val full = Store.insert("users", obj("role" to "advisor", "name" to "نرگس امینی", "phone" to "09120000021", "gender" to "زن",
            "workField" to "تجربی", "advisorLevel" to 0, "extraCapacity" to 0)).s("_id")!!
        // Each inserted student gets a different name and phone from the loop index, and both
        // point at the new advisor.
        repeat(2) { Store.insert("users", obj("role" to "student", "name" to "شاگرد $it", "phone" to "0912000003$it", "advisorId" to full)) }
        // The fixed _id lets both tests read the review back. Its ratings already hold one score
        // of 5 from NIMA, which is why the profile starts at 5.0 from 1 person.
        Store.insert("reviews", obj("_id" to "65600000000000000000a001", "advisorId" to ALI, "studentId" to NIMA, "comment" to "برنامه‌ریزی‌شون خیلی دقیقه",
            "status" to "approved", "ratings" to obj(NIMA to 5), "likes" to emptyList<String>(), "dislikes" to emptyList<String>()))
        return full
    }

    private fun list(): AdvisorsActivity {
        // Waits for the inserted advisor's name, so every caller starts with the list loaded.
        val a = fromMe("مشاوران", AdvisorsActivity::class.java)
        waitFor("advisors") { shows(a, "نرگس امینی") }
        return a
    }

    @Test fun listFiltersByCapacityAndGenderThenOpensAProfile() {
        advisorsAndReview()
        val a = list()
        // With no chip selected, both advisors are listed, one marked full and one marked as
        // having room.
        assertTrue(shows(a, "علی رضایی") && shows(a, "تکمیل") && shows(a, "ظرفیت دارد"))
        a.v<TextView>(R.id.chipAvailable).performClick()
        // chipAvailable hides the full advisor and keeps ALI.
        assertFalse(shows(a, "نرگس امینی")); assertTrue(shows(a, "علی رضایی"))
        a.v<TextView>(R.id.chipGenderFemale).performClick()
        // With both available and female selected, nothing matches: the only female advisor is
        // full, and ALI is not female.
        assertEquals(a.getString(R.string.advisors_no_match), a.v<TextView>(R.id.emptyStateText).text.toString())
        // Clicking chipAvailable again turns that filter off, leaving only the female filter.
        a.v<TextView>(R.id.chipAvailable).performClick()
        assertTrue(shows(a, "نرگس امینی")); assertFalse(shows(a, "علی رضایی"))
        click(a.v(R.id.itemsContainer), "نرگس امینی")
        val p = follow(a, AdvisorProfileActivity::class.java)
        waitFor("profile") { p.v<TextView>(R.id.nameText).text.toString() == "نرگس امینی" }
        // A full advisor's reserve button already carries the full text before it is pressed.
        assertEquals(p.getString(R.string.advisor_profile_reserve_full), p.v<TextView>(R.id.reserveButton).text.toString())
    }

    @Test fun profileRatesAndLikesReviewsWaitlistsAFullAdvisorAndReservesAnOpenOne() {
        val full = advisorsAndReview()
        val a = list()
        click(a.v(R.id.itemsContainer), "علی رضایی")
        val p = follow(a, AdvisorProfileActivity::class.java)
        waitFor("reviews") { shows(p, "برنامه‌ریزی‌شون خیلی دقیقه") }
        assertTrue(shows(p, "5.0 از 1 نفر"))
        // Picks the fourth star among the review's stars, so ME gives a rating of 4. The average
        // goes from 5 by one person to (5+4)/2 = 4.5 by two.
        all<TextView>(p.v(R.id.reviewsContainer)).filter { it.text == "★" || it.text == "☆" }[3].performClick()
        waitFor("rated") { shows(p, "4.5 از 2 نفر") }
        // The new score sits in the review's ratings under ME's id, beside NIMA's.
        assertEquals("4", Store.get("reviews", "65600000000000000000a001")!!.getAsJsonObject("ratings").s(ME))
        click(p.v(R.id.reviewsContainer), "👍 0")
        waitFor("liked") { shows(p, "👍 1") }
        // Disliking after liking moves ME's reaction, so likes falls back to 0 and dislikes holds
        // only ME, as the next asserts check.
        click(p.v(R.id.reviewsContainer), "👎 0")
        waitFor("disliked") { shows(p, "👎 1") && shows(p, "👍 0") }
        val rv = Store.get("reviews", "65600000000000000000a001")!!
        assertEquals(listOf(ME), rv.getAsJsonArray("dislikes").map { it.asString })
        assertEquals(0, rv.getAsJsonArray("likes").size())

        p.v<TextView>(R.id.reserveButton).performClick()
        // Reserving an advisor with room starts PlansActivity with that advisor's id as the
        // advisorId extra.
        val plans = shadowOf(p).nextStartedActivity
        assertEquals(PlansActivity::class.java.name, plans.component?.className)
        assertEquals(ALI, plans.getStringExtra("advisorId"))

        // The full advisor offers the waitlist instead; reserving only says she is full.
        p.finish()
        // No chip is on yet in this test, so the female chip leaves only the full advisor, whose
        // name is clicked next.
        a.v<TextView>(R.id.chipGenderFemale).performClick()
        click(a.v(R.id.itemsContainer), "نرگس امینی")
        val q = follow(a, AdvisorProfileActivity::class.java)
        settled(q)
        waitFor("profile") { q.v<TextView>(R.id.waitlistButton).isShown }
        q.v<TextView>(R.id.reserveButton).performClick()
        assertEquals(q.getString(R.string.advisor_profile_reserve_full), ShadowToast.getTextOfLatestToast())
        // Unlike reserving ALI, reserving the full advisor starts no activity.
        assertEquals(null, shadowOf(q).nextStartedActivity)
        q.v<TextView>(R.id.waitlistButton).performClick()
        waitFor("waitlisted") { ShadowToast.getTextOfLatestToast() == "در فهرست انتظار ثبت شدی؛ با خالی شدن ظرفیت خبرت می‌کنیم" }
        // The waitlist record pairs the full advisor's id with ME.
        assertTrue(Store.find("waitlist") { it.s("advisorId") == full && it.s("studentId") == ME } != null)
    }
}
