/*
 * Fetches the pending survey returned by getMyPendingSurvey, builds one card per question at
 * runtime, collects the user's answers and posts them back. onCreate inflates the layout and calls
 * load. When a survey arrives, load stores its id, renders the questions and then requests the
 * optional intro text in a separate coroutine. Each question gets an AnswerState that holds both
 * the chosen value and the views built for it; click listeners write into that state, and submit
 * reads the states in question order to build the request. The submit button becomes visible only
 * once at least one question card has been rendered.
 */
package ir.melmeno.app.ui.student

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivitySurveyBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.SubmitSurveyAnswer
import ir.melmeno.app.network.model.SubmitSurveyRequest
import ir.melmeno.app.network.model.SurveyAnswerItem
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

class SurveyActivity : GlassActivity() {

    private lateinit var binding: ActivitySurveyBinding
    /**
     * Stays null until load receives a survey body; while it is null, submit returns without
     * sending anything.
     */
    private var surveyId: String? = null

    /**
     * Which fields are used depends on the question type: "text" uses textInput, "boolean" uses
     * boolValue, the two option views and explainInput, and every other type uses ratingValue and
     * ratingStars. A ratingValue of 0 means no star has been picked, and a null boolValue means
     * neither Yes nor No has been picked.
     */
    private class AnswerState(val item: SurveyAnswerItem) {
        var ratingValue: Int = 0
        val ratingStars: MutableList<TextView> = mutableListOf()
        var boolValue: Boolean? = null
        var boolYesView: TextView? = null
        var boolNoView: TextView? = null
        var explainInput: EditText? = null
        var textInput: EditText? = null
    }

    /**
     * The order matches the order of the question list and of the cards in questionsContainer, and
     * submit maps it one-to-one, so each answer in the request sits at the same position as its
     * question.
     */
    private val answerStates = mutableListOf<AnswerState>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@SurveyActivity).getMyPendingSurvey()
                // A successful response with a null body falls into the else branch and shows the
                // empty state, just like an HTTP error does.
                if (res.isSuccessful && res.body() != null) {
                    val s = res.body()!!
                    surveyId = s._id
                    renderQuestions(s.answers)
                    // Runs only after a survey has been found. Because it launches its own
                    // coroutine, a failure while loading settings cannot affect the questions that
                    // are already shown.
                    loadIntro()
                } else {
                    binding.emptyStateText.visibility = android.view.View.VISIBLE
                }
            } catch (e: Exception) {
                // On an exception only a toast appears; the empty state stays hidden, so the
                // screen is left blank.
                Toast.makeText(this@SurveyActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadIntro() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@SurveyActivity).getSurveySettings()
                if (res.isSuccessful) {
                    val intro = res.body()?.introText
                    if (!intro.isNullOrBlank()) {
                        binding.introText.text = intro
                        binding.introText.visibility = android.view.View.VISIBLE
                    }
                }
            } catch (_: Exception) { }
        }
    }

    private fun renderQuestions(items: List<SurveyAnswerItem>) {
        // Clearing both the states and the views keeps them in step if this method runs again.
        answerStates.clear()
        binding.questionsContainer.removeAllViews()

        // An empty list leaves the submit button hidden, so an empty answer list can never be
        // submitted.
        if (items.isEmpty()) {
            binding.emptyStateText.visibility = android.view.View.VISIBLE
            return
        }

        items.forEachIndexed { idx, item ->
            val state = AnswerState(item)
            answerStates.add(state)
            val card = buildQuestionCard(idx, state)
            binding.questionsContainer.addView(card)
        }

        binding.submitButton.visibility = android.view.View.VISIBLE
        binding.submitButton.setOnClickListener { submit() }
    }

    private fun buildQuestionCard(idx: Int, state: AnswerState): android.view.View {
        val ctx = this
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(14), dp(14), dp(14))
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.bottomMargin = dp(12)
            layoutParams = lp
        }

        // Question text
        val qTv = TextView(ctx).apply {
            // The number shown is the position counted from 1, so the question at idx 0 is shown
            // as "1. ...".
            text = "${idx + 1}. ${state.item.questionText}"
            setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
            textSize = 13f
            setPadding(0, 0, 0, dp(10))
        }
        card.addView(qTv)

        val type = state.item.questionType
        // Only "text" and "boolean" get their own input widgets; any other questionType value
        // falls through to the five-star selector.
        when (type) {
            "text" -> {
                val textInput = EditText(ctx).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(90)
                    )
                    background = ContextCompat.getDrawable(ctx, R.drawable.bg_input)
                    gravity = android.view.Gravity.TOP or android.view.Gravity.START
                    inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    setPadding(dp(10), dp(10), dp(10), dp(10))
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
                    setHintTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                    textSize = 12.5f
                }
                state.textInput = textInput
                card.addView(textInput)
            }

            "boolean" -> {
                // Yes / No buttons
                val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
                val yesView = TextView(ctx).apply {
                    text = getString(R.string.survey_bool_yes)
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
                    textSize = 12.5f
                    gravity = android.view.Gravity.CENTER
                    setBackgroundResource(R.drawable.bg_option_default)
                    // A zero width combined with weight 1 splits the row equally between Yes and
                    // No, and the end margin leaves a gap between them.
                    layoutParams = LinearLayout.LayoutParams(0, dp(42), 1f).apply { marginEnd = dp(6) }
                    setOnClickListener { setBoolValue(state, true) }
                }
                val noView = TextView(ctx).apply {
                    text = getString(R.string.survey_bool_no)
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
                    textSize = 12.5f
                    gravity = android.view.Gravity.CENTER
                    setBackgroundResource(R.drawable.bg_option_default)
                    layoutParams = LinearLayout.LayoutParams(0, dp(42), 1f)
                    setOnClickListener { setBoolValue(state, false) }
                }
                state.boolYesView = yesView
                state.boolNoView = noView
                row.addView(yesView)
                row.addView(noView)
                card.addView(row)

                // Explanation field (shown when No)
                val explainInput = EditText(ctx).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(70)
                    ).apply { topMargin = dp(10) }
                    background = ContextCompat.getDrawable(ctx, R.drawable.bg_input)
                    gravity = android.view.Gravity.TOP or android.view.Gravity.START
                    inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    setPadding(dp(10), dp(10), dp(10), dp(10))
                    hint = getString(R.string.survey_explain_hint)
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
                    setHintTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                    textSize = 12.5f
                    // The field stays hidden until setBoolValue records No.
                    visibility = android.view.View.GONE
                }
                state.explainInput = explainInput
                card.addView(explainInput)
            }

            else -> {
                // 5-star selector
                val starsRow = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
                // Each listener captures its own s, so tapping the third star sets ratingValue to
                // 3.
                for (s in 1..5) {
                    val star = TextView(ctx).apply {
                        text = "☆"
                        textSize = 22f
                        setTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                        setPadding(dp(4), 0, dp(4), 0)
                        setOnClickListener {
                            state.ratingValue = s
                            updateStars(state)
                        }
                    }
                    state.ratingStars.add(star)
                    starsRow.addView(star)
                }
                card.addView(starsRow)

                // Labels row
                val labels = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
                labels.addView(TextView(ctx).apply {
                    text = getString(R.string.survey_rating_low)
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                    textSize = 10.5f
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                labels.addView(TextView(ctx).apply {
                    text = getString(R.string.survey_rating_high)
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                    textSize = 10.5f
                    gravity = android.view.Gravity.END
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                card.addView(labels)
            }
        }
        return card
    }

    /**
     * Highlights exactly one of the two options and shows the explanation field only for No.
     * Switching back to Yes hides the field but keeps its text; submit ignores that text unless
     * boolValue is false.
     */
    private fun setBoolValue(state: AnswerState, value: Boolean) {
        state.boolValue = value
        state.boolYesView?.setBackgroundResource(
            if (value) R.drawable.bg_option_selected else R.drawable.bg_option_default)
        state.boolNoView?.setBackgroundResource(
            if (!value) R.drawable.bg_option_selected else R.drawable.bg_option_default)
        state.explainInput?.visibility = if (!value) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun updateStars(state: AnswerState) {
        // Fills every star whose index is below ratingValue. For example, a rating of 3 fills
        // indices 0 to 2 and leaves indices 3 and 4 empty.
        state.ratingStars.forEachIndexed { i, star ->
            star.text = if (i < state.ratingValue) "⭐" else "☆"
        }
    }

    private fun submit() {
        val sid = surveyId ?: return

        // Reads values straight from the views and state at the moment of tapping. Nothing is
        // validated, so unanswered questions are still sent.
        val answers = answerStates.map { state ->
            val type = state.item.questionType
            when (type) {
                "text" -> SubmitSurveyAnswer(
                    explanation = state.textInput?.text?.toString() ?: ""
                )
                "boolean" -> SubmitSurveyAnswer(
                    explanation = if (state.boolValue == false) state.explainInput?.text?.toString() ?: "" else "",
                    booleanAnswer = state.boolValue ?: false
                )
                else -> SubmitSurveyAnswer(
                    ratingValue = if (state.ratingValue > 0) state.ratingValue else null
                )
            }
        }

        // Disabling the button stops repeated taps from sending the survey twice while the request
        // is in flight. It is re-enabled only on the failure paths, so after a success it stays
        // disabled until the screen closes.
        binding.submitButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@SurveyActivity)
                    .submitSurvey(sid, SubmitSurveyRequest(answers))
                if (res.isSuccessful) {
                    Toast.makeText(this@SurveyActivity, getString(R.string.survey_success), Toast.LENGTH_SHORT).show()
                    // The 1200 ms delay gives the success toast time to appear before the screen
                    // closes, and the isFinishing check skips finish when the activity is already
                    // closing.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        if (!isFinishing) finish()
                    }, 1200)
                } else {
                    binding.submitButton.isEnabled = true
                    Toast.makeText(this@SurveyActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                binding.submitButton.isEnabled = true
                Toast.makeText(this@SurveyActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result toward zero. For
     * example, with a density of 2.0, dp(14) returns 28, and with a density of 1.5, dp(7) returns
     * 10.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
