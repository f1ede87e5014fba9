/*
 * Adds, edits and deletes motivational quotes from the content hub, then calls fetchQuote
 * directly. The seeded texts are read from the store before the screen loads, so the test does not
 * rely on knowing them. Each delete goes through a confirm dialog: cancelling is checked once,
 * then every seeded quote is removed. Only the edited quote is left, and it must be the one the
 * pomodoro receives.
 */
package ir.melmeno.app.ui.admin

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.pomodoro.fetchQuote
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.Store
import stubserver.s

/** Motivational quotes are added, edited and deleted (after a confirm); the pomodoro's next quote is one of them. */
class QuotesTest : AppTest() {

    @Test fun quotesAreAddedEditedDeletedAndFeedThePomodoro() {
        val hub = contentHub()
        click(hub.window.decorView, hub.getString(R.string.content_tile_quotes))
        val a = follow(hub, AdminQuotesActivity::class.java)
        val seeded = Store.list("quotes").map { it.s("text")!! }
        val box = a.v<LinearLayout>(R.id.itemsContainer)
        // The list has loaded once every seeded quote is among its texts.
        waitFor("quotes") { texts(box).containsAll(seeded) }

        a.v<EditText>(R.id.newQuoteInput).setText("موفقیت جمعِ تلاش‌های کوچک است")
        a.v<View>(R.id.addButton).performClick()
        waitFor("added") { "موفقیت جمعِ تلاش‌های کوچک است" in texts(box) }

        // The quote's TextView sits directly in its card, so its parent holds the edit and delete
        // buttons.
        click(textOf(box, "موفقیت جمعِ تلاش‌های کوچک است").parent as View, a.getString(R.string.quotes_action_edit))
        answerPrompt("موفقیت جمعِ تلاش‌های کوچکِ هر روز است")
        waitFor("edited") { "موفقیت جمعِ تلاش‌های کوچکِ هر روز است" in texts(box) }

        // Cancelling the confirm keeps the quote; confirming deletes it.
        click(textOf(box, seeded[0]).parent as View, a.getString(R.string.admin_action_delete))
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After the cancel, the store still holds the seeded quotes plus the new one.
        assertEquals(seeded.size + 1, Store.list("quotes").size)
        for (q in seeded) {
            click(textOf(box, q).parent as View, a.getString(R.string.admin_action_delete))
            positive()
            // Each deletion is awaited before the next card is looked up.
            waitFor("deleted") { q !in texts(box) }
        }
        assertEquals(listOf("موفقیت جمعِ تلاش‌های کوچکِ هر روز است"), Store.list("quotes").map { it.s("text") })

        // The pomodoro's next quote comes from what the admin left.
        repeat(3) { assertEquals("موفقیت جمعِ تلاش‌های کوچکِ هر روز است", runBlocking { fetchQuote() }) }
    }
}
