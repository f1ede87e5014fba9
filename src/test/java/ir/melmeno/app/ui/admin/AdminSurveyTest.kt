/*
 * Covers the admin survey panel and its question set. The first test edits the questions, answers
 * a pending phone survey from the panel, and follows the answers into responses, advisor scores
 * and settings. The second test adds, toggles and deletes questions from the hub. It then checks
 * that the student's survey form asks only the active questions meant for that form. Both tests
 * read results back from the store and wait on the screen, since each action reloads
 * asynchronously.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.plans.fromMe
import ir.melmeno.app.ui.student.SurveyActivity
import ir.melmeno.app.ui.widget.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.b
import stubserver.obj
import stubserver.s

/** The survey and jobs hub, the survey panel, and the survey questions (asked by the student's survey form). */
class AdminSurveyTest : AppTest() {
    private val surveyId = "65c000000000000000000201"

    private fun panel() = openTile(adminHome(), "پنلِ نظرسنجی", SurveyAdminActivity::class.java)

    @Test fun aPhoneSurveyIsAnsweredAndShowsInResponsesScoresAndSettings() {
        val home = adminHome()
        val a = openTile(home, "پنلِ نظرسنجی", SurveyAdminActivity::class.java)
        // The call count sits in the tab label in Persian digits, so the expected text is built
        // with fa.
        waitFor("pending") { shows(a, "📞 تماس‌ها (${fa(1)})") && shows(a, "سارا محمدی") }
        // With the calls open, the admin turns the text question off and adds a rating one.
        click(a.window.decorView, "❓ سوال‌ها")
        val q = follow(a, AdminSurveyQuestionsActivity::class.java)
        waitFor("questions") { shows(q, "پیشنهادت برای بهتر شدنِ مشاوره چیست؟") }
        click(card(q, "پیشنهادت برای بهتر شدنِ"), q.getString(R.string.survey_action_deactivate))
        q.v<EditText>(R.id.newTextInput).setText("از تعدادِ تماس‌ها راضی بودی؟")
        q.v<Spinner>(R.id.newAppliesToSpinner).setSelection(1)  // phone; a rating
        q.v<View>(R.id.addButton).performClick()
        // The new question must be on screen and the text question stored as inactive before the
        // screen is closed.
        waitFor("changed") { shows(q, "از تعدادِ تماس‌ها راضی بودی؟") && Store.get("surveyQuestions", "65a000000000000000000403")!!.b("active") == false }
        // The panel was opened before these edits. Its form still holds the old three questions: a
        // rating, a yes/no, and the text question just deactivated.
        q.finish()

        // The open list's form asks what it was given, and each answer is stored under the question it showed.
        click(a.window.decorView, "📝 ثبتِ جواب‌ها")
        val form = dialog().window!!.decorView
        // Stars are plain TextViews. Index 3 is the fourth star of the form's only rating
        // question, which gives a rating of 4.
        allViews(form).filterIsInstance<TextView>().filter { it.text.toString() == "★" }[3].performClick()  // 4 stars
        click(form, "خیر")
        val yesNo = allViews(form).filterIsInstance<TextView>().filter { it.text.toString() in setOf("بله", "خیر") }
        // Contrast is checked after choosing no, so both the selected and the unselected label are
        // covered.
        assertTrue(yesNo.all { contrast(it) >= 4.5 })
        // The EditTexts come in layout order: the note under the yes/no answer, the text
        // question's answer, and the admin's call note, as the assertions below confirm.
        allViews(form).filterIsInstance<EditText>().let { it[0].setText("گاهی دیر"); it[1].setText("جلسه‌ی بیشتر"); it[2].setText("تماس گرفته شد") }
        positive()
        waitFor("answered") { shows(a, "📋 پاسخ‌ها (${fa(1)})") }
        val s = Store.get("surveys", surveyId)!!
        assertEquals(listOf("completed", "phone", "تماس گرفته شد"), listOf(s.s("status"), s.s("method"), s.s("adminNote")))
        val answers = s.getAsJsonArray("answers").map { it.asJsonObject }
        // Answers keep the form's order, with each value in its typed field: ratingValue,
        // boolValue and textValue.
        assertEquals(listOf("4", "false", "جلسه‌ی بیشتر"), listOf(answers[0].s("ratingValue"), answers[1].s("boolValue"), answers[2].s("textValue")))
        // Each answer stores the question text it showed, including the text question deactivated
        // before submission.
        assertEquals(listOf("از برنامه‌ریزیِ مشاورت چقدر راضی هستی؟", "مشاورت به موقع جواب پیام‌هایت را می‌دهد؟",
            "پیشنهادت برای بهتر شدنِ مشاوره چیست؟"), answers.map { it.s("questionText") })

        click(a.window.decorView, "📋 پاسخ‌ها")
        // A responses line joins the question and the answer with a colon, and the extra note with
        // a dash.
        assertTrue(shows(a, "• مشاورت به موقع جواب پیام‌هایت را می‌دهد؟: خیر — گاهی دیر"))

        // A call on the panel opened anew asks the current questions; its two ratings count one survey.
        Store.insert("surveys", obj("studentId" to STUDENT_ID, "advisorId" to ADVISOR_ID, "milestoneDay" to 60, "status" to "pending"))
        a.finish()
        val b = openTile(home, "پنلِ نظرسنجی", SurveyAdminActivity::class.java)
        waitFor("second call") { shows(b, "📞 تماس‌ها (${fa(1)})") }
        click(b.window.decorView, "📝 ثبتِ جواب‌ها")
        val stars = allViews(dialog().window!!.decorView).filterIsInstance<TextView>().filter { it.text.toString() == "★" }
        // Ten stars means two rating questions of five stars each: the original one and the one
        // added above.
        assertEquals(10, stars.size)
        // Index 4 is the fifth star of the first rating, and index 7 the third star of the second.
        stars[4].performClick(); stars[7].performClick()  // 5 and 3 stars
        positive()
        waitFor("answered") { shows(b, "📋 پاسخ‌ها (${fa(2)})") }
        click(b.window.decorView, "⭐ امتیازِ مشاوره‌ها")
        // Either way of averaging gives 4.0: the mean of 4, 5 and 3 is 4, and the per-survey means
        // (4, then (5 + 3) / 2) also give 4.
        assertTrue(shows(b, "⭐ ${ir.melmeno.app.ui.widget.faNum(4.0)}"))
        // Three ratings over two surveys still count as two surveys.
        assertTrue(shows(b, "${fa(2)} نظرسنجی"))
        click(b.window.decorView, "⚙️ تنظیمات")
        allViews(b.window.decorView).filterIsInstance<EditText>().single().setText("نظرت مهم است")
        click(b.window.decorView, "💾 ذخیره")
        waitFor("saved") { toast() == "✅ ذخیره شد" }
        // The intro text is saved into the single settings record.
        assertEquals("نظرت مهم است", Store.single("surveySettings").s("introText"))
    }

    /**
     * Returns the first item card with any text containing [text]. It throws AssertionError
     * otherwise, so callers can poll it inside runCatching.
     */
    private fun card(a: AdminSurveyQuestionsActivity, text: String): View {
        val box = a.v<LinearLayout>(R.id.itemsContainer)
        return (0 until box.childCount).map { box.getChildAt(it) }.firstOrNull { c -> texts(c).any { it.contains(text) } }
            ?: throw AssertionError("no card for $text")
    }

    @Test fun aQuestionIsAddedToggledAndDeleted() {
        // The survey and jobs hub's questions tile.
        val hub = openTile(adminHome(), "نظرسنجی و همکاری", AdminSurveyJobsActivity::class.java)
        click(hub.window.decorView, hub.getString(R.string.survey_jobs_tile_questions))
        val a = follow(hub, AdminSurveyQuestionsActivity::class.java)
        waitFor("questions") { shows(a, "پیشنهادت برای بهتر شدنِ مشاوره چیست؟") }
        a.v<EditText>(R.id.newTextInput).setText("مشاورت را به دوستانت پیشنهاد می‌کنی؟")
        a.v<Spinner>(R.id.newTypeSpinner).setSelection(2)  // boolean
        a.v<Spinner>(R.id.newAppliesToSpinner).setSelection(1)  // phone
        a.v<EditText>(R.id.newOrderInput).setText("4")
        a.v<View>(R.id.addButton).performClick()
        // card throws until the new row exists. runCatching turns that into a condition the wait
        // can poll.
        waitFor("added") { runCatching { card(a, "مشاورت را به دوستانت پیشنهاد می‌کنی؟") }.isSuccess }
        val q = Store.find("surveyQuestions") { it.s("text") == "مشاورت را به دوستانت پیشنهاد می‌کنی؟" }!!
        // Store fields are read back as strings, so the order and active flag are compared as "4"
        // and "true".
        assertEquals(listOf("boolean", "phone", "4", "true"), listOf("type", "appliesTo", "order", "active").map { q.s(it) })

        click(card(a, "مشاورت را به دوستانت"), a.getString(R.string.survey_action_deactivate))
        // The stored flag must be false and the card's button must now offer to activate.
        waitFor("off") { Store.get("surveyQuestions", q.s("_id")!!)!!.b("active") == false &&
            texts(card(a, "مشاورت را به دوستانت")).contains(a.getString(R.string.survey_action_activate)) }
        click(card(a, "مشاورت را به دوستانت"), a.getString(R.string.admin_action_delete))
        positive()
        waitFor("deleted") { !shows(a, "مشاورت را به دوستانت پیشنهاد می‌کنی؟") }
        // Deleting removes the record from the store entirely.
        assertNull(Store.get("surveyQuestions", q.s("_id")!!))

        // The student's form asks the form's active questions: the admin's new one, not a deleted one.
        a.v<EditText>(R.id.newTextInput).setText("هفته‌ای چند بار با مشاورت حرف می‌زنی؟")
        a.v<Spinner>(R.id.newAppliesToSpinner).setSelection(0)  // the student's form
        a.v<View>(R.id.addButton).performClick()
        waitFor("added to the form") { shows(a, "هفته‌ای چند بار با مشاورت حرف می‌زنی؟") }
        // This removes a question already on the student's form, so the check below shows deleted
        // questions are left out.
        click(card(a, "پیشنهادی برای بهتر شدن داری؟"), a.getString(R.string.admin_action_delete))
        positive()
        waitFor("deleted from the form") { !shows(a, "پیشنهادی برای بهتر شدن داری؟") }
        // Clearing the token drops the admin's session before the student's form is opened.
        TokenStore(a).clear()
        val form = fromMe("نظرسنجی", SurveyActivity::class.java)
        waitFor("form") { shows(form, "هفته‌ای چند بار با مشاورت حرف می‌زنی؟") }
        assertFalse(shows(form, "پیشنهادی برای بهتر شدن داری؟"))
    }
}
