/*
 * Manages daily tips from the content hub. An empty add is refused, two tips are added, and one is
 * deleted after a confirm. The first card is the newest and carries the today badge. After the
 * admin session is cleared, the student's Home shows the newest remaining tip.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.main.studentHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.s

/** Daily tips are added and deleted; the newest is today's tip on the student's Home. */
class DailyTipTest : AppTest() {

    @Test fun tipsAreAddedAndDeletedAndTheNewestShowsOnHome() {
        val hub = contentHub()
        click(hub.window.decorView, hub.getString(R.string.content_tile_daily_tip))
        val a = follow(hub, AdminDailyTipActivity::class.java)
        val seeded = "قبل از خواب ده دقیقه درس‌های امروز را مرور کن."
        waitFor("tips") { shows(a, seeded) }
        val input = a.v<EditText>(R.id.newTipInput)
        val add = a.v<View>(R.id.addButton)
        val box = a.v<LinearLayout>(R.id.itemsContainer)

        add.performClick()  // empty: refused without asking
        // The empty add is refused at once with a toast, without any dialog.
        assertEquals(a.getString(R.string.quotes_error_empty), ShadowToast.getTextOfLatestToast())

        input.setText("تست‌های اشتباه را در دفترچه بنویس."); add.performClick()
        waitFor("first") { "تست‌های اشتباه را در دفترچه بنویس." in texts(box) }
        input.setText("هر ۵۰ دقیقه ۱۰ دقیقه استراحت کن."); add.performClick()
        waitFor("second") { "هر ۵۰ دقیقه ۱۰ دقیقه استراحت کن." in texts(box) }
        // The first card holds the badge, the newest tip and its delete button, so the newest tip
        // is listed first.
        assertEquals(listOf(a.getString(R.string.daily_tip_today_badge), "هر ۵۰ دقیقه ۱۰ دقیقه استراحت کن.", a.getString(R.string.admin_action_delete)),
            texts(box.getChildAt(0)))
        // The input is cleared after a successful add.
        assertEquals("", input.text.toString())

        // The tip's TextView sits directly in its card, so its parent is the card holding the
        // delete button.
        click(textOf(box, "تست‌های اشتباه را در دفترچه بنویس.").parent as View, a.getString(R.string.admin_action_delete))
        positive()
        waitFor("deleted") { "تست‌های اشتباه را در دفترچه بنویس." !in texts(box) }
        // Store order is insertion order: the seeded tip, then the remaining new one.
        assertEquals(listOf(seeded, "هر ۵۰ دقیقه ۱۰ دقیقه استراحت کن."), Store.list("dailyTips").map { it.s("text") })

        // Clearing the token drops the admin session before the student's Home opens.
        TokenStore(a).clear()
        val home = studentHome()
        assertTrue(shows(home, "هر ۵۰ دقیقه ۱۰ دقیقه استراحت کن."))
    }
}
