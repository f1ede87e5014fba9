/*
 * Opens the results screen from a Home tile and waits until an answer sheet and an exam attempt
 * are both listed, then checks the figures each one shows. It then checks that the new-sheet
 * button starts AnswerSheetActivity. Finally it deletes a sheet through the confirm dialog: the
 * sheet is removed from the Store, while the exam attempt stays on screen.
 */
package ir.melmeno.app.ui.results

import android.content.DialogInterface
import android.view.View
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.answersheet.AnswerSheetActivity
import ir.melmeno.app.ui.main.openTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.Store

/** The student's answer sheets and exam attempts. */
class ResultsTest : AppTest() {

    @Test fun resultsListSheetsAndAttemptsAndASheetIsDeleted() {
        val a = openTile("نتایج من", ResultsActivity::class.java)
        waitFor("results") { shows(a, "آزمون جامع زیست") && shows(a, "آزمونِ فصل ۱ زیست · بار ۱") }
        val sheets = texts(a.v(R.id.sheetsContainer))
        assertTrue(sheets.containsAll(listOf("۴۱٫۷٪", "✅ ۲   ❌ ۱   ⚪ ۱   · خام ۵۰٪")))
        assertTrue(texts(a.v(R.id.examAttemptsContainer)).contains("۵۵٫۶٪"))

        a.v<View>(R.id.newSheetButton).performClick()
        assertEquals(AnswerSheetActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        click(a.v(R.id.sheetsContainer), "🗑")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete runs asynchronously, so the test polls until the empty-sheets text turns
        // visible. That holds only once no sheet rows remain, so the deleted sheet must have been
        // the only one listed.
        waitFor("deleted") { a.v<View>(R.id.sheetsEmptyText).visibility == View.VISIBLE }
        assertNull(Store.get("answerSheets", "6560000000000000000f0001"))
        // Exam attempts are listed apart from sheets, so deleting a sheet must leave the attempt
        // shown.
        assertTrue(shows(a, "آزمونِ فصل ۱ زیست · بار ۱"))
    }
}
