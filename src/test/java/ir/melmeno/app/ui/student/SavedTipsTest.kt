/*
 * Inserts an older saved tip, saves Home's current tip with its save button, then opens the saved
 * tips list. The tip saved from Home is listed above the older one. Starring the older one moves
 * it to the top. A delete goes through only after the dialog's positive button; the negative
 * button keeps both tips.
 */
package ir.melmeno.app.ui.student

import android.content.DialogInterface
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.studentHome
import ir.melmeno.app.ui.main.viewByDesc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.obj
import stubserver.b
import stubserver.s

/** Saved tips, starred first, starred and deleted after a confirm. */
class SavedTipsTest : AppTest() {

    @Test fun savedTipIsStarredToTheTopAndDeletedAfterConfirm() {
        // Test-only data: a tip saved earlier.
        Store.insert("savedTips", obj("userId" to "650000000000000000000001", "tipId" to "x", "tipText" to "هر شب هشت ساعت بخواب.",
            "starred" to false, "savedAt" to "2024-09-01T08:00:00.000Z"))
        val main = studentHome()
        // The save button is found by its content description, not by its text.
        viewByDesc(main.window.decorView, "ذخیره‌ی نکته")!!.performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "نکته ذخیره شد" }
        click(main.window.decorView, "نکات من")
        val a = follow(main, SavedTipsActivity::class.java)
        // The tip saved from Home is expected to carry this text, adding a second savedTips record
        // beside the inserted one.
        val tip = "قبل از خواب ده دقیقه درس‌های امروز را مرور کن."
        waitFor("tips") { shows(a, tip) && shows(a, "هر شب هشت ساعت بخواب.") }
        // Keeps only the two tip texts, so other texts in the rows don't change the order check.
        fun order() = texts(a.v(R.id.itemsContainer)).filter { it == tip || it == "هر شب هشت ساعت بخواب." }
        // With neither tip starred, the one saved just now comes first.
        assertEquals(listOf(tip, "هر شب هشت ساعت بخواب."), order())

        // Star the older one: it moves first.
        val box = a.v<android.view.ViewGroup>(R.id.itemsContainer)
        // Child 1 is the older tip's row, second in the order checked above.
        click(box.getChildAt(1), "☆")
        waitFor("starred") { order().first() == "هر شب هشت ساعت بخواب." }
        assertEquals(true, Store.find("savedTips") { it.s("tipId") == "x" }!!.b("starred"))
        assertTrue(shows(a, "⭐"))

        // The star moved the older tip to the top, so child 1 now holds the tip saved from Home.
        click(box.getChildAt(1), "🗑")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.saved_tips_delete_confirm), org.robolectric.Shadows.shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling leaves both records in the Store.
        assertEquals(2, Store.list("savedTips").size)
        click(box.getChildAt(1), "🗑")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { !shows(a, tip) }
        // Only the starred, inserted tip remains.
        assertEquals(listOf("x"), Store.list("savedTips").map { it.s("tipId") })
    }
}
