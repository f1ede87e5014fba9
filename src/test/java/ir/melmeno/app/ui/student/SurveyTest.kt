/*
 * Opens the pending survey with the fixed id and answers it. The first test gives four stars,
 * answers no with an explanation and fills in the free text. It then checks that the Store marks
 * the survey completed with these three answers in order, and sets the advisor's average survey
 * rating to 4.0. The second test submits nothing and checks the refusal toast, an enabled submit
 * button and a survey still pending.
 */
package ir.melmeno.app.ui.student

import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.plans.all
import ir.melmeno.app.ui.plans.fromMe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.s

/** The student answers the pending survey about their advisor. */
class SurveyTest : AppTest() {
    private val survey = "65c000000000000000000201"

    private fun open(): SurveyActivity {
        val a = fromMe("نظرسنجی", SurveyActivity::class.java)
        waitFor("questions") { shows(a, "از برنامه‌ریزیِ مشاورت چقدر راضی هستی؟") }
        return a
    }

    @Test fun answeringTheSurveyStoresTheAnswersAndScoresTheAdvisor() {
        val a = open()
        // Index 3 among the empty stars is the fourth star, so the rating is 4.
        all<TextView>(a.window.decorView).filter { it.text.toString() == "☆" }[3].performClick()   // 4 stars
        click(a.window.decorView, a.getString(R.string.survey_bool_no))
        // Destructuring takes the first two EditTexts in tree order: the explanation of the yes/no
        // answer, then the free-text question.
        val (explain, text) = all<EditText>(a.window.decorView)
        explain.setText("گاهی دیر جواب می‌دهد")
        text.setText("تماس بیشتر")
        a.findViewById<View>(R.id.submitButton)!!.performClick()
        waitFor("thanks") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.survey_success) }

        val s = Store.get("surveys", survey)!!
        assertEquals("completed", s.s("status"))
        val answers = s.getAsJsonArray("answers").map { it.asJsonObject }
        assertEquals("4", answers[0].s("ratingValue"))
        // The explanation from the first field is stored on the yes/no answer itself, not as a
        // separate answer.
        assertEquals("false", answers[1].s("boolValue")); assertEquals("گاهی دیر جواب می‌دهد", answers[1].s("textValue"))
        assertEquals("تماس بیشتر", answers[2].s("textValue"))
        // The advisor's average is expected to equal the single rating of 4 given here.
        assertEquals("4.0", Store.get("users", "650000000000000000000002")!!.s("surveyRatingAvg"))
    }

    @Test fun aSurveyWithoutItsRatingIsRefusedAndStaysPending() {
        val a = open()
        a.findViewById<View>(R.id.submitButton)!!.performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.admin_error_generic) }
        // The submit button stays enabled after the refusal, so the student can submit again.
        assertTrue(a.findViewById<View>(R.id.submitButton)!!.isEnabled)
        assertEquals("pending", Store.get("surveys", survey)!!.s("status"))
    }
}
