/*
 * Tests the student's online exams, starting from the Home tile: the exam list, taking an exam
 * with its timer, and the result scored by the server. openExam opens the list, lets a test check
 * it through onList, then opens the exam from its card button and waits for the first question.
 * One test answers two of three questions and submits, then checks the result with negative
 * marking, the attempt history and the stored attempt. The other test cancels leaving, then moves
 * the exam's private end time close by reflection so the timer submits on its own.
 */
package ir.melmeno.app.ui.exam

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.base.FragmentHostActivity
import ir.melmeno.app.ui.main.studentHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.Store
import stubserver.obj
import stubserver.s
import java.time.Duration

/**
 * The logged-in student's id, used to find this student's stored attempts.
 */
private const val ME = "650000000000000000000001"
private const val EXAM = "655000000000000000000001"  // the advisor's seeded exam for this student: 3 questions, 20 min, one attempt

/** The exam list from the Home tile, taking an exam with its timer, and its result. */
class ExamTest : AppTest() {

    /** Home → "آزمون آنلاین" → the list, then the exam whose card button says [button]. */
    private fun openExam(button: String, onList: (FragmentHostActivity) -> Unit = {}): ExamActivity {
        val main = studentHome()
        click(main.window.decorView, "آزمون آنلاین")
        val host = follow(main, FragmentHostActivity::class.java)
        waitFor("exams") { shows(host, "آزمونِ فصل ۱ زیست") }
        onList(host)
        click(host.window.decorView, button)
        val e = follow(host, ExamActivity::class.java)
        waitFor("questions") { shows(e, "رمزِ آغازِ ترجمه کدام است؟") }
        return e
    }

    @Test fun examIsTakenAndScoredByTheServerAndJoinsTheHistory() {
        // Test-only data: an exam for the student's field and grade (listed) and one for another field (not listed).
        Store.insert("exams", obj("title" to "آزمونِ جامعِ تجربی", "field" to "تجربی", "grade" to "دوازدهم", "duration" to 30, "isActive" to true,
            "questions" to listOf(obj("number" to 1, "text" to "؟", "option_a" to "۱", "option_b" to "۲", "correct_answer" to "ب"))))
        Store.insert("exams", obj("title" to "آزمونِ ریاضیِ گسسته", "field" to "ریاضی", "grade" to "دوازدهم", "duration" to 30, "isActive" to true,
            "questions" to listOf(obj("number" to 1, "text" to "؟", "option_a" to "۱", "correct_answer" to "الف"))))
        // The seeded exam already has attempt 1 at 55.6%, so its card offers a retake.
        val e = openExam("آزمون دوباره") { list ->
            assertTrue(shows(list, "آزمونِ جامعِ تجربی") && shows(list, "تلاش 1: 55.6٪") && shows(list, "شروع آزمون"))
            assertFalse(shows(list, "آزمونِ ریاضیِ گسسته"))
        }
        // Allows for the timer having ticked once below 20:00.
        assertTrue(e.v<TextView>(R.id.timerText).text.toString().startsWith("۱۹:") || e.v<TextView>(R.id.timerText).text.toString() == "۲۰:۰۰")

        click(e.v(R.id.questionsContainer), "هیپوتالاموس")   // 1: right
        click(e.v(R.id.questionsContainer), "میزنای")        // 2: wrong; 3 is left blank
        assertTrue(shows(e, "پاسخ‌داده: ۲"))
        e.v<View>(R.id.nextButton).performClick()
        // Submitting with a blank question asks first and names the number of unanswered
        // questions.
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(ask).message.toString().contains("۱ سؤالِ بی‌پاسخ"))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("result") { e.v<View>(R.id.resultContainer).visibility == View.VISIBLE }

        // (3·1 − 1) / 9 = 22.2%; raw 1/3 = 33.3%.
        assertEquals("۲۲٫۲٪", e.v<TextView>(R.id.percentText).text.toString())
        assertTrue(e.v<TextView>(R.id.rawPercentText).text.toString().endsWith("۳۳٫۳٪"))
        // The stats grid reads count then label for right, wrong, blank and total.
        assertEquals(listOf("۱", "درست", "۱", "غلط", "۱", "نزده", "۳", "کل"), texts(e.v(R.id.statsGrid)))
        val history = texts(e.v(R.id.attemptsHistoryContainer))
        // The history lists the new attempt 2 next to the earlier attempt 1.
        assertTrue(history.containsAll(listOf("تلاشِ ۲", "۲۲٫۲٪", "تلاشِ ۱", "۵۵٫۶٪")))
        val stored = Store.list("examAttempts") { it.s("studentId") == ME && it.s("examId") == EXAM }.last()
        assertEquals(listOf("2", "1", "1", "1", "22.2"), listOf("attemptNumber", "correct", "wrong", "blank", "percent").map { stored.s(it) })
        // Answers are stored by question number; question 2 holds the wrong option.
        assertEquals("ب", stored.getAsJsonObject("answers").s("2"))
    }

    @Test fun leavingAsksFirstAndTheTimerSubmitsWhenTimeIsUp() {
        val e = openExam("آزمون دوباره")
        e.v<View>(R.id.backButton).performClick()
        // The negative button keeps the exam open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(e.isFinishing)
        click(e.v(R.id.questionsContainer), "AUG")  // 3: right
        // The timer reads the wall clock, which Robolectric doesn't fake: bring the end 2 s near (test-only).
        ExamActivity::class.java.getDeclaredField("endsAt").apply { isAccessible = true }.setLong(e, System.currentTimeMillis() + 2_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // With about one second left, the timer shows the hint box.
        assertTrue(e.v<View>(R.id.hintBox).isShown)
        // Idles the main looper 500 ms per check until the timer submits on its own.
        waitFor("auto submit") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            e.v<View>(R.id.resultContainer).visibility == View.VISIBLE
        }
        assertEquals("۰۰:۰۰", e.v<TextView>(R.id.timerText).text.toString())
        // This is the second attempt: question 3 right and the other two blank.
        assertEquals(listOf("2", "1", "0", "2"), Store.list("examAttempts").last().let { a -> listOf("attemptNumber", "correct", "wrong", "blank").map { a.s(it) } })
    }
}
