/*
 * Drives the admin edit screen through specs covering select, number, image, file, checkbox, date
 * and rich-text fields, then reads the stub server's Store and Uploads to check what each field
 * became. The helpers openCrud, newItem, save, pickFile and pngBytes come from the list tests in
 * the same package, and each item gets its own edit screen. The second test taps save without
 * waiting for a close, then checks the toast, that the screen stays open, and that no collection
 * grew.
 */
package ir.melmeno.app.ui.admin.crud

import android.widget.CheckBox
import android.widget.NumberPicker
import android.view.View
import android.view.ViewGroup
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.admin.adminHome
import ir.melmeno.app.ui.admin.cardOf
import ir.melmeno.app.ui.admin.dialog
import ir.melmeno.app.ui.admin.editByHint
import ir.melmeno.app.ui.admin.positive
import ir.melmeno.app.ui.admin.textOf
import ir.melmeno.app.ui.admin.toast
import ir.melmeno.app.ui.widget.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.Uploads
import stubserver.s

/** The edit screen's field types reach the server as the app sends them, and required fields are checked. */
class CrudFieldsTest : AppTest() {

    /**
     * Walks the view tree depth-first with children in index order, so the list follows the
     * dialog's layout; the destructuring into day, month and year below relies on that order.
     */
    private fun pickers(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun imageFileDateNumberBoolAndSelectAreSavedAndAnItemIsUpdated() {
        val home = adminHome()
        // Majors: select, number, image (as a data URI, stored as an upload).
        var e = newItem(openCrud(home, "majors"))
        editByHint(e.window.decorView, "عنوان").setText("مهندسی هوافضا")
        click(e.window.decorView, "ریاضی")
        editByHint(e.window.decorView, "ترتیب").setText("3")
        // The picker has to be started before pickFile, which answers the next activity started
        // for a result and fails if none was.
        click(e.window.decorView, "📷 انتخابِ عکس")
        val png = pngBytes()
        pickFile(e, "cover.png", "image/png", png)
        // The picked file is read after the pick returns, so saving waits until the screen
        // confirms the choice.
        waitFor("image read") { shows(e, "✅ فایلِ جدید انتخاب شد") }
        save(e)
        val m = Store.find("majors") { it.s("title") == "مهندسی هوافضا" }!!
        assertEquals("ریاضی", m.s("field"))
        assertEquals(3L, m.get("order").asLong)
        // coverImage holds an upload path, and the bytes behind it match the PNG that was picked,
        // so the image sent as a data URI arrived intact.
        assertTrue(png.contentEquals(Uploads.file(m.s("coverImage"))!!.readBytes()))

        // Konkur: the subject shows only for final exams; bool; the file with its name; the server fills the rest.
        e = newItem(openCrud(home, "konkur"))
        assertFalse(shows(e, "درس"))
        click(e.window.decorView, "امتحان نهایی")
        editByHint(e.window.decorView, "درس").setText("فیزیک ۳")
        editByHint(e.window.decorView, "سال (مثلاً 1405)").setText("1404")
        (textOf(e.window.decorView, "با پاسخنامه") as CheckBox).performClick()
        click(e.window.decorView, "📎 انتخابِ فایل")
        val pdf = "%PDF-1.4 test".toByteArray()
        pickFile(e, "physics.pdf", "application/pdf", pdf)
        waitFor("file read") { shows(e, "✅ physics.pdf") }
        save(e)
        val k = Store.find("konkurFiles") { it.s("subject") == "فیزیک ۳" }!!
        // isActive was never touched here; fileExt comes from the name physics.pdf, and fileSize
        // is the 13-byte body stored as "13".
        assertEquals(listOf("امتحان نهایی", "1404", "physics.pdf", "pdf", "${pdf.size}", "true", "true"),
            listOf("examType", "year", "fileName", "fileExt", "fileSize", "hasAnswers", "isActive").map { k.s(it) })
        assertEquals(k.s("file"), k.s("fileUrl"))
        assertTrue(pdf.contentEquals(Uploads.file(k.s("fileUrl"))!!.readBytes()))
        // The title joins exam type, subject and year, and the answer-key phrase appears because
        // the box was ticked above.
        assertEquals("امتحان نهایی فیزیک ۳ 1404 با پاسخنامه", k.s("title"))

        // Letters: a Jalali date from the picker; the server makes the PDF.
        e = newItem(openCrud(home, "letters"))
        click(e.window.decorView, "— انتخاب —")
        val (day, month, year) = pickers(dialog().window!!.decorView)
        // The date is picked as 1404, 5, 10; the screen shows it padded as 1404/05/10, and the
        // store keeps that same padded text.
        year.value = 1404; month.value = 5; day.value = 10
        positive()
        waitFor("date") { shows(e, fa("1404/05/10")) }
        editByHint(e.window.decorView, "شماره‌ی نامه").setText("1404-55")
        save(e)
        val l = Store.find("letters") { it.s("number") == "1404-55" }!!
        // template and attachment were not set here, so these are the values a new letter gets on
        // save.
        assertEquals(listOf("1404/05/10", "institute", "ندارد"), listOf("date", "template", "attachment").map { l.s(it) })
        assertTrue(String(Uploads.file(l.s("pdfUrl"))!!.readBytes(), Charsets.ISO_8859_1).startsWith("%PDF"))

        // News: the body's text is stored as HTML, its own < and & escaped.
        e = newItem(openCrud(home, "news"))
        editByHint(e.window.decorView, "عنوان").setText("نمره‌ها")
        editByHint(e.window.decorView, "متن").setText("۱۸ < ۲۰ & ۱۹")
        save(e)
        assertEquals("<p>۱۸ &lt; ۲۰ &amp; ۱۹</p>", Store.find("news") { it.s("title") == "نمره‌ها" }!!.s("body"))

        // An update: the stored item opens filled in and is saved with PUT.
        val list = openCrud(home, "public_faq")
        waitFor("faq") { shows(list, "هزینهٔ طرح‌ها چقدر است؟") }
        cardOf(list.window.decorView, "هزینهٔ طرح‌ها چقدر است؟").performClick()
        e = follow(list, CrudEditActivity::class.java)
        assertEquals("در بخش طرح‌ها آمده است.", editByHint(e.window.decorView, "جواب").text.toString())
        editByHint(e.window.decorView, "جواب").setText("از ۲ میلیون تومان")
        save(e)
        // The item is looked up by the seeded item's own id, so the edit changed that document
        // rather than adding one.
        val f = Store.get("publicFaq", "6570000000000000000c0002")!!
        assertEquals(listOf("هزینهٔ طرح‌ها چقدر است؟", "از ۲ میلیون تومان", "2"), listOf("question", "answer", "order").map { f.s(it) })
        assertEquals(2, Store.list("publicFaq").size)
    }

    @Test fun emptyRequiredFieldsAreRefused() {
        val home = adminHome()
        var e = newItem(openCrud(home, "public_faq"))
        editByHint(e.window.decorView, "جواب").setText("جوابِ بی‌سؤال")
        // Save is tapped directly rather than through save, which would wait for a close that
        // never comes.
        click(e.window.decorView, "💾 ذخیره")
        // The toast is read with no wait, because the required-field check answers before anything
        // is sent.
        assertEquals("«سوال» الزامیه", toast())
        assertFalse(e.isFinishing)

        e = newItem(openCrud(home, "konkur"))
        editByHint(e.window.decorView, "سال (مثلاً 1405)").setText("1404")
        click(e.window.decorView, "💾 ذخیره")
        assertEquals("«فایل (PDF/Word/عکس)» الزامیه", toast())

        // The server's own check: a multiple-choice question needs two options.
        e = newItem(openCrud(home, "recruit_questions"))
        editByHint(e.window.decorView, "متنِ سوال").setText("یک‌گزینه‌ای")
        editByHint(e.window.decorView, "گزینه‌ها").setText("تنها")
        click(e.window.decorView, "💾 ذخیره")
        waitFor("refused") { toast() == "سؤالِ تستی حداقل دو گزینه لازم دارد" }
        assertFalse(e.isFinishing)
        // None of the three refusals stored anything: the FAQ and konkur counts are still the
        // seeded ones, and the one-option question is absent.
        assertEquals(2, Store.list("publicFaq").size)
        assertEquals(5, Store.list("konkurFiles").size)
        assertTrue(Store.list("advisorExamQuestions").none { it.s("text") == "یک‌گزینه‌ای" })
    }
}
