/*
 * Gives one major two uploaded gallery images, then opens the majors list. It checks that the
 * first tab lists only math majors and that the experimental tab hides inactive majors. It also
 * checks that search matches descriptions and can leave the list empty. It then opens a major's
 * detail and checks its text and that the gallery pictures are stacked at text width. Last, it
 * follows the call to action to AdvisorsActivity, filtered by the major's field.
 */
package ir.melmeno.app.ui.student

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.admin.crud.pngBytes
import ir.melmeno.app.ui.plans.all
import ir.melmeno.app.ui.plans.fromMe
import ir.melmeno.app.ui.plans.settled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.Uploads
import stubserver.obj

/** Majors by field and search, a major's detail, and its call to action. */
class MajorsTest : AppTest() {

    @Test fun majorsByFieldAndSearchOpenADetailWhoseActionListsTheFieldsAdvisors() {
        // Two saved PNG uploads become the gallery; the detail screen later expects exactly two
        // images.
        Store.update("majors", "6560000000000000000e0002", obj("gallery" to List(2) { Uploads.save(pngBytes(), "png") }))
        val a = fromMe("رشته‌ها", MajorsActivity::class.java)
        waitFor("math majors") { shows(a, "مهندسی کامپیوتر") }
        // The list opens on the math tab, so an experimental major must be absent.
        assertFalse(shows(a, "پزشکی"))
        a.v<TextView>(R.id.tabExperimental).performClick()
        waitFor("experimental majors") { shows(a, "دندان‌پزشکی") }
        settled(a)
        assertTrue(shows(a, "پزشکی")); assertFalse(shows(a, "مهندسی کامپیوتر"))
        assertFalse(shows(a, "بینایی‌سنجی"))  // inactive
        a.v<EditText>(R.id.searchInput).setText("دهان")  // matches the description
        // Only texts ending in the shared word are compared, so other row texts don't affect the
        // check; the search leaves one of the two majors.
        assertEquals(listOf("دندان‌پزشکی"), texts(a.v(R.id.itemsContainer)).filter { it.endsWith("پزشکی") })
        a.v<EditText>(R.id.searchInput).setText("حقوق")
        assertEquals(View.VISIBLE, a.v<View>(R.id.emptyStateText).visibility)
        // Clearing the search restores the full list so the detail row can be clicked.
        a.v<EditText>(R.id.searchInput).setText("")

        click(a.v(R.id.itemsContainer), "دندان‌پزشکی")
        val d = follow(a, MajorDetailActivity::class.java)
        waitFor("detail") { d.v<TextView>(R.id.titleText).text.toString() == "دندان‌پزشکی" }
        assertEquals("دورهٔ شش‌ساله با کار عملی در درمانگاه.", d.v<TextView>(R.id.longDescText).text.toString())
        assertEquals(View.VISIBLE, d.v<View>(R.id.galleryTitle).visibility)
        // The pictures lie one under another, as wide as the text.
        waitFor("gallery") { all<ImageView>(d.v(R.id.galleryContainer)).let { p ->
            p.size == 2 && p.all { it.width == d.v<View>(R.id.longDescText).width } && p[1].top > p[0].bottom } }
        d.v<View>(R.id.ctaButton).performClick()
        val adv = follow(d, AdvisorsActivity::class.java)
        // The field goes to the advisors screen as an extra, and that screen then lists an advisor
        // of the field.
        assertEquals("تجربی", adv.intent.getStringExtra(AdvisorsActivity.EXTRA_FIELD))
        waitFor("advisors of the field") { shows(adv, "علی رضایی") }
    }
}
