package ir.melmeno.app.ui.answersheet

import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.s
import java.io.ByteArrayOutputStream
import java.time.Duration

/** S11: an answer sheet filled in, scored with negative marking, its wrong reasons saved, and its PDF written. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnswerSheetTest : AppTest() {

    /** Taps option [o] (1..4) of question row [row] (0-based) in [box]. */
    private fun tap(box: ViewGroup, row: Int, o: Int) = (box.getChildAt(row) as ViewGroup).getChildAt(o).performClick()

    @Test fun sheetIsScoredSavedWithReasonsAndWrittenAsPdf() {
        val a = openTile("پاسخ‌برگ", AnswerSheetActivity::class.java)
        val extras = AnswerSheetActivity::class.java.getDeclaredField("extras").apply { isAccessible = true }.get(a) as AnswerSheetExtras
        waitFor("earlier sheets") { extras.summary.isNotEmpty() }
        a.v<EditText>(R.id.examNameInput).setText("آزمون جامع زیست")  // the name of an earlier sheet (41.67%)
        a.v<EditText>(R.id.sheetNumberInput).setText("B")
        a.v<EditText>(R.id.startNumberInput).setText("1")
        a.v<EditText>(R.id.endNumberInput).setText("4")
        a.v<View>(R.id.startButton).performClick()
        val entry = a.v<ViewGroup>(R.id.entryQuestionsContainer)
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
        assertEquals(listOf("3", "1", "0", "66.67", "75.00", "B"), listOf("correct", "wrong", "blank", "percent", "rawPercent", "sheetNumber").map { sheet.s(it) })
        assertEquals("4", sheet.getAsJsonArray("doubtful").single().asString)
        assertTrue(shows(a, "🏆 رکوردِ جدید!") && shows(a, "رکوردِ درصد: ۴۱٫۷٪ ← ۶۶٫۷٪"))

        click(a.v(R.id.resultContainer), "😵 بی‌دقتی")
        waitFor("reasons saved") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            Store.get("answerSheets", sheet.s("_id")!!)!!.getAsJsonObject("wrongReasons").s("4") == "careless"
        }

        // The PDF goes to Downloads through MediaStore.
        val resolver = shadowOf(a.contentResolver)
        resolver.setNextDatabaseIdForInserts(41)
        val pdf = ByteArrayOutputStream()
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 41), pdf)
        a.v<View>(R.id.downloadPdfButton).performClick()
        waitFor("pdf") { ShadowToast.getTextOfLatestToast()?.contains("PDF") == true }
        assertEquals("✅ PDF توی پوشهٔ Downloads ذخیره شد", ShadowToast.getTextOfLatestToast())
        val values = resolver.insertStatements.last().contentValues
        assertEquals("Download", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".pdf"))
        assertEquals("%PDF", String(pdf.toByteArray().copyOf(4)))
    }
}
