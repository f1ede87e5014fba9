/*
 * Tests the answer-sheet screen by filling in answers, entering the key, and checking the scores,
 * the stored sheet, the new-record message and the saved reason for a wrong answer. The first test
 * reads the activity's private extras by reflection and waits until the earlier sheets' summary
 * has loaded, so the record comparison has an old value to beat. The second test checks that a
 * question range whose end comes before its start is refused.
 */
package ir.melmeno.app.ui.answersheet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.openTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.s
import java.time.Duration

/** An answer sheet filled in, scored with negative marking, and its wrong reasons saved. */
class AnswerSheetTest : AppTest() {

    /** Taps option [o] (1..4) of question row [row] (0-based) in [box]. */
    private fun tap(box: ViewGroup, row: Int, o: Int) = (box.getChildAt(row) as ViewGroup).getChildAt(o).performClick()

    @Test fun sheetIsScoredAndSavedWithItsWrongReasons() {
        val a = openTile("پاسخ‌برگ", AnswerSheetActivity::class.java)
        // The earlier sheets must be loaded before starting, or the new score would have no
        // earlier record to compare against.
        val extras = AnswerSheetActivity::class.java.getDeclaredField("extras").apply { isAccessible = true }.get(a) as AnswerSheetExtras
        waitFor("earlier sheets") { extras.summary.isNotEmpty() }
        a.v<EditText>(R.id.examNameInput).setText("آزمون جامع زیست")  // the name of an earlier sheet (41.67%)
        a.v<EditText>(R.id.sheetNumberInput).setText("B")
        a.v<EditText>(R.id.startNumberInput).setText("1")
        a.v<EditText>(R.id.endNumberInput).setText("4")
        a.v<View>(R.id.startButton).performClick()
        val entry = a.v<ViewGroup>(R.id.entryQuestionsContainer)
        // The answers 1, 2, 3, 1 against the key 1, 2, 3, 4 below give three right answers, with
        // question 4 wrong.
        tap(entry, 0, 1); tap(entry, 1, 2); tap(entry, 2, 3); tap(entry, 3, 1)
        (entry.getChildAt(3) as ViewGroup).getChildAt(5).performClick()  // doubt on 4
        assertEquals("۴ از ۴ سؤال پاسخ داده شد", a.v<TextView>(R.id.entryProgressText).text.toString())
        a.v<View>(R.id.entryFinishButton).performClick()
        val key = a.v<ViewGroup>(R.id.correctionQuestionsContainer)
        tap(key, 0, 1); tap(key, 1, 2); tap(key, 2, 3); tap(key, 3, 4)
        a.v<View>(R.id.correctionCalcButton).performClick()

        // 3 right, 1 wrong of 4: (3·3 − 1) / 12 = 66.7%; raw 75%.
        assertEquals("۶۶٫۷٪", a.v<TextView>(R.id.sheetPercentText).text.toString())
        assertTrue(a.v<TextView>(R.id.sheetRawPercentText).text.endsWith("۷۵٪"))
        waitFor("saved") { a.v<TextView>(R.id.sheetSaveStatusText).text.toString() == "✅ پاسخ‌برگ ذخیره شد" }
        val sheet = Store.list("answerSheets").last()
        // The score is stored with two decimals: 66.67, and 75.00 for the raw percent.
        assertEquals(listOf("3", "1", "0", "66.67", "75.00", "B"), listOf("correct", "wrong", "blank", "percent", "rawPercent", "sheetNumber").map { sheet.s(it) })
        // Question 4 is the only question marked doubtful.
        assertEquals("4", sheet.getAsJsonArray("doubtful").single().asString)
        // The earlier sheet with the same exam name stands at 41.67%, so 66.7% is a new record.
        assertTrue(shows(a, "🏆 رکوردِ جدید!") && shows(a, "رکوردِ درصد: ۴۱٫۷٪ ← ۶۶٫۷٪"))

        // Gives the one wrong question the careless reason.
        click(a.v(R.id.resultContainer), "😵 بی‌دقتی")
        waitFor("reasons saved") {
            // Each check first idles the main looper for 300 ms, so a delayed save can run before
            // the Store is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            Store.get("answerSheets", sheet.s("_id")!!)!!.getAsJsonObject("wrongReasons").s("4") == "careless"
        }
        // The PDF isn't checked here: Robolectric 4.18.1 has no PdfDocument (its native document is never created, so
        // startPage throws "document is closed!" in either graphics mode).
    }

    /**
     * A range from 10 to 5 shows the setup error and keeps the answer-entry section hidden.
     */
    @Test fun aRangeEndingBeforeItsStartIsRefused() {
        val a = openTile("پاسخ‌برگ", AnswerSheetActivity::class.java)
        a.v<EditText>(R.id.examNameInput).setText("آزمون")
        a.v<EditText>(R.id.sheetNumberInput).setText("1")
        a.v<EditText>(R.id.startNumberInput).setText("10")
        a.v<EditText>(R.id.endNumberInput).setText("5")
        a.v<View>(R.id.startButton).performClick()
        assertTrue(a.v<View>(R.id.setupErrorText).isShown)
        assertEquals(View.GONE, a.v<View>(R.id.entryContainer).visibility)
    }
}
