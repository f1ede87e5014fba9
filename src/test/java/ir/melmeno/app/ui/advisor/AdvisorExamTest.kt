/*
 * Drives the advisor's exam builder, results list and attempt detail, then checks the exams and
 * examAttempts collections in the stub Store. builderAtQuestions picks a student, a field and a
 * subject, then waits until the bank's questions appear as checkboxes. Both builder tests start
 * from there and tick boxes before tapping continue. The third test saves an analysis, then pauses
 * and resumes the results screen to check that the reloaded list opens with it.
 */
package ir.melmeno.app.ui.advisor

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.admin.allViews
import ir.melmeno.app.ui.admin.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.s

/** An exam built from the question bank, the results and an attempt's analysis. */
class AdvisorExamTest : AppTest() {

    private fun builderAtQuestions(): AdvisorExamActivity {
        val b = tile(advisorHome(), "طراحی آزمون", AdvisorExamActivity::class.java)
        waitFor("students") { shows(b, "سارا محمدی") }
        tap(b, "سارا محمدی")
        tap(b, "🔬  تجربی")
        tap(b, "زیست‌شناسی ۳")
        waitFor("questions") { allViews(root(b)).any { it is CheckBox } }
        return b
    }

    @Test fun examIsBuiltFromTheBankForAStudent() {
        val b = builderAtQuestions()
        val boxes = allViews(root(b)).filterIsInstance<CheckBox>()
        assertEquals(3, boxes.size) // only this subject's questions
        // This ticks the first and third boxes. The stored questions keep that order and are
        // numbered 1 and 2, not by their place in the bank.
        boxes[0].isChecked = true; boxes[2].isChecked = true
        assertTrue(shows(b, "۲ سؤال انتخاب شده"))
        b.findViewById<View>(R.id.continueButton)!!.performClick()
        input(b, "عنوان آزمون").setText("آزمونِ هفته‌ی دوم")
        tap(b, "ذخیره و ارسال آزمون")
        tap(b, "ذخیره و ارسال آزمون")  // a second tap while sending adds no second exam
        waitFor("sent") { b.isFinishing }
        assertEquals("آزمون ارسال شد برای سارا محمدی", toast())

        val exam = Store.list("exams") { it.s("title") == "آزمونِ هفته‌ی دوم" }.single()
        // Duration, field and grade were never typed here; field and subject come from the taps in
        // builderAtQuestions.
        assertEquals(listOf(STUDENT, "45", "تجربی", "دوازدهم", "زیست‌شناسی ۳"),
            listOf("studentTarget", "duration", "field", "grade", "subject").map { exam.s(it) })
        val qs = exam.getAsJsonArray("questions").map { it.asJsonObject }
        assertEquals(listOf("کدام بخشِ مغز در تنظیمِ دمای بدن نقش دارد؟", "رمزِ آغازِ ترجمه کدام است؟"), qs.map { it.s("text") })
        assertEquals(listOf("الف", "ب"), qs.map { it.s("correct_answer") })
        assertEquals(listOf("1", "2"), qs.map { it.s("number") })
    }

    @Test fun examWithoutTitleIsNotSent() {
        val b = builderAtQuestions()
        allViews(root(b)).filterIsInstance<CheckBox>()[1].isChecked = true
        b.findViewById<View>(R.id.continueButton)!!.performClick()
        tap(b, "ذخیره و ارسال آزمون")
        assertEquals(b.getString(R.string.advisor_exam_builder_error_title), toast())
        // Only the exam already in the store remains; the refused save added none.
        assertEquals(1, Store.list("exams").size)
    }

    @Test fun attemptIsAnalysedAndTheAnalysisStored() {
        // The controller is kept so the screen can be paused and resumed later.
        val resC = start(advisorHome().also { tap(it, "نتایج آزمون") }, AdvisorExamResultsActivity::class.java)
        val res = resC.get()
        waitFor("attempts") { shows(res, "آزمونِ فصل ۱ زیست") }
        assertTrue(shows(res, "درست: ۲  •  غلط: ۱  •  نزده: ۰"))
        tap(res, "آزمونِ فصل ۱ زیست")
        val d = follow(res, AdvisorExamAttemptDetailActivity::class.java)
        assertEquals("۵۵٪", d.findViewById<TextView>(R.id.percentText)!!.text.toString())
        d.findViewById<EditText>(R.id.analysisInput)!!.setText("سرعتت را در ژنتیک بالا ببر")
        d.findViewById<View>(R.id.saveButton)!!.performClick()
        waitFor("saved") { d.isFinishing }
        assertEquals(d.getString(R.string.advisor_exam_results_save_success), toast())
        assertEquals("سرعتت را در ژنتیک بالا ببر", Store.get("examAttempts", "656000000000000000000001")!!.s("advisorAnalysis"))
        // Back on the list, the card opens with the analysis just saved.
        val card = textView(res, "آزمونِ فصل ۱ زیست")
        resC.pause().resume()
        waitFor("reloaded") { textView(res, "آزمونِ فصل ۱ زیست") !== card }
        tap(res, "آزمونِ فصل ۱ زیست")
        assertEquals("سرعتت را در ژنتیک بالا ببر", follow(res, AdvisorExamAttemptDetailActivity::class.java)
            .findViewById<EditText>(R.id.analysisInput)!!.text.toString())
    }
}
