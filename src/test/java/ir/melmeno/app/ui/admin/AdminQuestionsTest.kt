/*
 * Walks the admin's read-only question bank from the list of fields down to one subject's
 * questions, and checks one question with its options, where the correct option carries a check
 * mark.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** The question bank, read-only. */
class AdminQuestionsTest : AppTest() {

    @Test fun theBankIsBrowsedDownToAQuestionAndItsAnswer() {
        val a = openTile(adminHome(), "آزمون‌ها", AdminQuestionsActivity::class.java)
        assertTrue(shows(a, "۱۳ درس"))  // تجربی's subjects
        click(a.window.decorView, "تجربی")
        click(a.window.decorView, "زیست‌شناسی ۳")
        waitFor("questions") { shows(a, "کدام بخشِ مغز در تنظیمِ دمای بدن نقش دارد؟") }
        assertTrue(shows(a, "الف) هیپوتالاموس  ✓"))
        assertTrue(shows(a, "ب) مخچه"))
    }
}
