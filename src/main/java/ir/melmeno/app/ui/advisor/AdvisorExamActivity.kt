/*
 * Walks an advisor through building an exam for one student inside a single activity, clearing and
 * refilling one item container for each step instead of using separate screens. The integer level
 * records the current step: 0 students, 1 fields, 2 grades and subjects, 3 questions, 4 title and
 * duration form. Each render method sets level, and both goBack and the system back key step down
 * by re-rendering the previous step from state already held. The open methods store each pick in
 * fields that loadQuestions and submitExam read later, so each step depends on the picks made
 * before it.
 */
package ir.melmeno.app.ui.advisor

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorExamBuilderBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.AdvisorStudentSummary
import ir.melmeno.app.network.model.CreateExamRequest
import ir.melmeno.app.network.model.ExamQuestionSubmit
import ir.melmeno.app.network.model.QuestionFull
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

/**
 * Advisor creates exams for assigned students.
 *
 *  4-step: pick student → pick field+grade+subject → pick questions
 *          from that subject's bank → submit (with student_id assigned).
 *
 * The chosen student's _id is sent as `student_id` in the exam request.
 */
class AdvisorExamActivity : GlassActivity() {

    /**
     * Created in onCreate before any listener or render method runs, so every other method may use
     * it directly.
     */
    private lateinit var binding: ActivityAdvisorExamBuilderBinding

    /**
     * Current step, set only by the render methods: 0 student list, 1 field list, 2 grade and
     * subject list, 3 question bank, 4 exam form. goBack and the swipe-refresh listener branch on
     * it.
     */
    private var level: Int = 0
    /**
     * Last successful student list. It stays as it was when a reload fails, so returning to step 0
     * redraws the old list.
     */
    private var students: List<AdvisorStudentSummary> = emptyList()
    /**
     * Set by openStudent and used for screen titles and as the exam's student_id. submitExam
     * returns without sending while it is null.
     */
    private var selectedStudent: AdvisorStudentSummary? = null
    /**
     * currentField, currentGrade and currentSubject are set together by the open methods.
     * loadQuestions and submitExam do nothing unless all three are non-null.
     */
    private var currentField: String? = null
    private var currentGrade: String? = null
    private var currentSubject: String? = null
    /**
     * Questions for the open subject as last accepted by loadQuestions. Both the question cards
     * and the submitted payload come from this list.
     */
    private var bankQuestions: List<QuestionFull> = emptyList()
    /**
     * Ids of ticked questions. It is cleared only in openSubject, so ticks survive a refresh and a
     * trip to the form and back. Being a set, ticking an id twice has no effect.
     */
    private val selectedIds = mutableSetOf<String>()
    /**
     * True while a createExam request is in flight, so repeated taps on the save button send one
     * request.
     */
    private var submitting = false

    /**
     * Order of the field cards. Each entry is also looked up in fieldIcons and fieldGrades, so a
     * new field needs a key in all three.
     */
    private val fieldsOrder = listOf("تجربی", "ریاضی", "انسانی")
    private val fieldIcons = mapOf(
        "تجربی" to "🔬",
        "ریاضی" to "📐",
        "انسانی" to "📚"
    )

    /**
     * Wires the three controls, then starts the student fetch, which renders step 0 when it
     * succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorExamBuilderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backButton.setOnClickListener { goBack() }
        binding.continueButton.setOnClickListener { onContinue() }
        // Pulling to refresh reloads only the question bank at step 3. On any other step it just
        // stops the spinner, so the student list is fetched only once per activity.
        binding.swipeRefresh.setOnRefreshListener {
            if (level == 3) loadQuestions() else binding.swipeRefresh.isRefreshing = false
        }

        loadStudents()
    }

    /**
     * Inside the wizard, back moves one step up. Only at step 0 does it fall through to the
     * default behaviour and leave the activity.
     */
    override fun onBackPressed() {
        if (level > 0) {
            goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each case re-renders the step below the current one from stored state without refetching.
     * For example, at level 4 renderQuestions rebuilds the cards from bankQuestions with the ticks
     * in selectedIds. The else branch covers level 0.
     */
    private fun goBack() {
        when (level) {
            1 -> renderStudents()
            2 -> renderFields()
            3 -> renderSubjects()
            4 -> renderQuestions()
            else -> finish()
        }
    }

    /**
     * A null body on success counts as no students, which shows the empty state. An error response
     * or an exception shows a toast and renders nothing.
     */
    private fun loadStudents() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@AdvisorExamActivity).getAdvisorStudents()
                if (resp.isSuccessful) {
                    students = resp.body().orEmpty()
                    renderStudents()
                } else {
                    Toast.makeText(this@AdvisorExamActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorExamActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Step 0 hides the back button and the bottom bar, because there is no earlier step and
     * nothing is selected yet.
     */
    private fun renderStudents() {
        level = 0
        binding.backButton.visibility = View.GONE
        binding.bottomBar.visibility = View.GONE
        binding.screenTitleText.text = getString(R.string.advisor_exam_builder_title)
        binding.emptyStateText.visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
        binding.itemsContainer.removeAllViews()
        // A student without a name is shown as a dash, and the student's field becomes the card
        // subtitle when it is not blank.
        for (s in students) {
            binding.itemsContainer.addView(buildNavCard(s.name ?: "—", s.field) { openStudent(s) })
        }
    }

    private fun openStudent(s: AdvisorStudentSummary) {
        selectedStudent = s
        renderFields()
    }

    /**
     * Every field card is offered whatever field the chosen student has.
     */
    private fun renderFields() {
        level = 1
        binding.backButton.visibility = View.VISIBLE
        binding.bottomBar.visibility = View.GONE
        binding.screenTitleText.text = "📚 ${selectedStudent?.name.orEmpty()}"
        binding.emptyStateText.visibility = View.GONE
        binding.itemsContainer.removeAllViews()
        for (f in fieldsOrder) {
            binding.itemsContainer.addView(buildNavCard("${fieldIcons[f]}  $f", null) { openField(f) })
        }
    }

    private fun openField(field: String) {
        currentField = field
        renderSubjects()
    }

    private fun renderSubjects() {
        level = 2
        binding.backButton.visibility = View.VISIBLE
        binding.bottomBar.visibility = View.GONE
        // The header pairs the field's icon with its name, using the field picked in openField.
        binding.screenTitleText.text = "${fieldIcons[currentField]} $currentField"
        binding.emptyStateText.visibility = View.GONE
        binding.itemsContainer.removeAllViews()

        // A field with no entry in fieldGrades gives an empty map, leaving the list blank with the
        // empty-state text hidden. The linked inner maps keep the grades in their declared order.
        val gradesMap: Map<String, List<String>> = fieldGrades[currentField].orEmpty()
        for ((grade, subjects) in gradesMap) {
            binding.itemsContainer.addView(TextView(this).apply {
                text = "📖 ${getString(R.string.questions_grade_prefix)} $grade"
                setTextColor(ContextCompat.getColor(this@AdvisorExamActivity, R.color.colorPrimaryLight))
                textSize = 12.5f
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setPadding(0, dp(10), 0, dp(6))
            })
            for (subject in subjects) {
                binding.itemsContainer.addView(buildNavCard(subject, null) { openSubject(grade, subject) })
            }
        }
    }

    /**
     * Ticks from the previous subject are cleared before the load, so an exam never mixes
     * subjects.
     */
    private fun openSubject(grade: String, subject: String) {
        currentGrade = grade
        currentSubject = subject
        selectedIds.clear()
        loadQuestions()
    }

    /**
     * Captures the step and the three picks when it starts, so the reply can be checked against
     * the screen that asked for it.
     */
    private fun loadQuestions() {
        val f = currentField ?: return
        val g = currentGrade ?: return
        val s = currentSubject ?: return
        binding.swipeRefresh.isRefreshing = true
        // When called from openSubject this holds 2; on a refresh at step 3 it holds 3. Going back
        // or opening another subject before the reply arrives changes level or a pick, and the
        // reply is dropped.
        val lv = level
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@AdvisorExamActivity).getQuestionsFull(f, g, s)
                if (resp.isSuccessful) {
                    // A reply for a subject that is no longer open, or after going back, is dropped.
                    if (lv != level || f != currentField || g != currentGrade || s != currentSubject) return@launch
                    bankQuestions = resp.body().orEmpty()
                    renderQuestions()
                } else {
                    Toast.makeText(this@AdvisorExamActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorExamActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Reached from a fresh load and from the form step. Bottom-bar visibility is left to
     * updateBottomBar, which shows the bar only while at least one question is ticked.
     */
    private fun renderQuestions() {
        level = 3
        binding.backButton.visibility = View.VISIBLE
        binding.screenTitleText.text = currentSubject.orEmpty()
        binding.emptyStateText.visibility = if (bankQuestions.isEmpty()) View.VISIBLE else View.GONE
        binding.itemsContainer.removeAllViews()
        for (q in bankQuestions) binding.itemsContainer.addView(buildQuestionCard(q))
        updateBottomBar()
    }

    /**
     * Called after every tick change and after each redraw of the questions, so the count text
     * matches selectedIds.
     */
    private fun updateBottomBar() {
        binding.bottomBar.visibility = if (selectedIds.isEmpty()) View.GONE else View.VISIBLE
        binding.selectedCountText.text = "${toPersianDigits(selectedIds.size)} ${getString(R.string.advisor_exam_builder_selected_suffix)}"
    }

    private fun buildQuestionCard(q: QuestionFull): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }
        // isChecked is set before the listener is attached, so restoring a saved tick does not
        // fire the listener. A listener fired this way would only repeat an add to the set and
        // refresh the bar.
        val checkBox = CheckBox(this).apply {
            text = q.text
            isChecked = selectedIds.contains(q._id)
            setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
            textSize = 13f
            setOnCheckedChangeListener { _, checked ->
                val id = q._id
                if (checked) selectedIds.add(id) else selectedIds.remove(id)
                updateBottomBar()
            }
        }
        card.addView(checkBox)
        // Kotlin's mapOf keeps insertion order, so the four options appear in this fixed sequence.
        val optionLabels = mapOf(
            "الف" to q.option_a,
            "ب" to q.option_b,
            "ج" to q.option_c,
            "د" to q.option_d
        )
        for ((label, value) in optionLabels) {
            // Blank or missing options are left out, so a card may show fewer than four rows.
            if (value.isNullOrBlank()) continue
            // A row is marked green with a check only when correct_answer equals its label
            // exactly. If no label matches, no row is marked.
            val isCorrect = label == q.correct_answer
            val row = TextView(this).apply {
                text = "$label) $value" + if (isCorrect) "  ✓" else ""
                setTextColor(ContextCompat.getColor(context, if (isCorrect) R.color.colorGreen else R.color.colorTextSecondary))
                textSize = 11.5f
                setPadding(dp(30), dp(2), 0, dp(2))
            }
            card.addView(row)
        }
        return card
    }

    /**
     * The button sits in the bottom bar, which is hidden while nothing is ticked. The empty check
     * also guards any other path to the form.
     */
    private fun onContinue() {
        if (selectedIds.isEmpty()) return
        renderMetaForm()
    }

    /**
     * Builds the form fresh on each visit, so a title typed earlier is lost after going back and
     * returning. The duration always starts at 45.
     */
    private fun renderMetaForm() {
        level = 4
        binding.backButton.visibility = View.VISIBLE
        binding.bottomBar.visibility = View.GONE
        binding.screenTitleText.text = getString(R.string.advisor_exam_builder_meta_title)
        binding.emptyStateText.visibility = View.GONE
        binding.itemsContainer.removeAllViews()

        // Info header
        binding.itemsContainer.addView(TextView(this).apply {
            // The header repeats the tick count, in Persian digits, with the chosen student's
            // name.
            text = "${toPersianDigits(selectedIds.size)} ${getString(R.string.advisor_exam_builder_selected_suffix)} — ${selectedStudent?.name.orEmpty()}"
            setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary))
            textSize = 12.5f
            setPadding(0, 0, 0, dp(14))
        })

        // Title input
        val titleInput = EditText(this).apply {
            setBackgroundResource(R.drawable.bg_input)
            setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
            hint = getString(R.string.advisor_exam_builder_title_hint)
            setHintTextColor(ContextCompat.getColor(context, R.color.colorTextMuted))
            setPadding(dp(10), dp(8), dp(10), dp(8))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }
        binding.itemsContainer.addView(titleInput)

        val durationInput = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            setText("45")
            setBackgroundResource(R.drawable.bg_input)
            setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
            hint = getString(R.string.advisor_exam_builder_duration_hint)
            setHintTextColor(ContextCompat.getColor(context, R.color.colorTextMuted))
            setPadding(dp(10), dp(8), dp(10), dp(8))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(14) }
        }
        binding.itemsContainer.addView(durationInput)

        binding.itemsContainer.addView(TextView(this).apply {
            text = getString(R.string.advisor_exam_builder_save_button)
            setBackgroundResource(R.drawable.bg_button_primary)
            gravity = Gravity.CENTER
            setPadding(0, dp(12), 0, dp(12))
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            textSize = 13.5f
            setOnClickListener {
                // The title is trimmed, so a title made only of spaces is rejected with the toast.
                val title = titleInput.text.toString().trim()
                // An empty or unparsable duration, including one too large for Int, falls back to
                // 45. Any other parsed value is passed on unchanged.
                val dur = durationInput.text.toString().toIntOrNull() ?: 45
                if (title.isEmpty()) {
                    Toast.makeText(this@AdvisorExamActivity, getString(R.string.advisor_exam_builder_error_title), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                submitExam(title, dur)
            }
        })
    }

    /**
     * Needs a chosen student and all three picks, and returns silently if any is missing.
     */
    private fun submitExam(title: String, durationMinutes: Int) {
        if (submitting) return
        val student = selectedStudent ?: return
        val f = currentField ?: return
        val g = currentGrade ?: return
        val s = currentSubject ?: return
        // Filtering the bank keeps bank order, not the order the ticks were made. Ids no longer
        // present in bankQuestions after a refresh are not sent.
        val chosen = bankQuestions.filter { selectedIds.contains(it._id) }

        // Questions are numbered from 1 in that order. For example, with bank [q1, q2, q3] and
        // ticks {q3, q1}, q1 gets order 1 and q3 gets order 2. A null type is replaced by a fixed
        // default string.
        val payloadQs = chosen.mapIndexed { idx, q ->
            ExamQuestionSubmit(
                order = idx + 1,
                text = q.text,
                option_a = q.option_a,
                option_b = q.option_b,
                option_c = q.option_c,
                option_d = q.option_d,
                correct_answer = q.correct_answer,
                type = q.type ?: "سراسری",
                image = q.image,
                option_a_img = q.option_a_img,
                option_b_img = q.option_b_img,
                option_c_img = q.option_c_img,
                option_d_img = q.option_d_img
            )
        }

        // The flag is set before the coroutine starts and cleared in finally, so a failed request
        // allows another try.
        submitting = true
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@AdvisorExamActivity).createExam(
                    CreateExamRequest(
                        title = title,
                        field = f,
                        grade = g,
                        subject = s,
                        duration_minutes = durationMinutes,
                        questions = payloadQs,
                        student_id = student._id
                    )
                )
                // Only a successful reply closes the activity. On failure the form stays filled so
                // the advisor can retry.
                if (resp.isSuccessful) {
                    Toast.makeText(
                        this@AdvisorExamActivity,
                        getString(R.string.advisor_exam_builder_save_success_prefix) + " " + student.name.orEmpty(),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    Toast.makeText(this@AdvisorExamActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorExamActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                submitting = false
            }
        }
    }

    /**
     * Builds a tappable card with a bold title. The subtitle row is added only when it is
     * non-blank.
     */
    private fun buildNavCard(title: String, subtitle: String?, onClick: () -> Unit): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(8) }
            isClickable = true
            isFocusable = true
            setOnClickListener { onClick() }
        }
        card.addView(TextView(this).apply {
            text = title
            setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })
        if (!subtitle.isNullOrBlank()) {
            card.addView(TextView(this).apply {
                text = subtitle
                setTextColor(ContextCompat.getColor(context, R.color.colorTextMuted))
                textSize = 11.0f
                setPadding(0, dp(4), 0, 0)
            })
        }
        return card
    }

    /**
     * Maps each ASCII digit to the character at the same index in the table, leaving other
     * characters as they are. For example, 12 becomes the table's characters at index 1 and 2.
     */
    private fun toPersianDigits(n: Int): String {
        val persian = "۰۱۲۳۴۵۶۷۸۹"
        return n.toString().map { c -> if (c.isDigit()) persian[c - '0'] else c }.joinToString("")
    }

    /**
     * Converts dp to pixels and truncates. For example, at density 2.75, dp(10) gives 27.5, which
     * becomes 27.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    companion object {
        // Maps each field to an ordered map of grade to subject names. The outer keys must match
        // fieldsOrder. Being internal, this table can also be read by other code in the module.
        internal val fieldGrades = mapOf(
            "تجربی" to linkedMapOf(
                "دهم" to listOf("ریاضی ۱", "شیمی ۱", "فیزیک ۱", "زیست‌شناسی ۱"),
                "یازدهم" to listOf("ریاضی ۲", "شیمی ۲", "فیزیک ۲", "زیست‌شناسی ۲", "زمین‌شناسی"),
                "دوازدهم" to listOf("ریاضی ۳", "شیمی ۳", "فیزیک ۳", "زیست‌شناسی ۳")
            ),
            "ریاضی" to linkedMapOf(
                "دهم" to listOf("ریاضی ۱", "فیزیک ۱", "هندسه ۱", "شیمی ۱"),
                "یازدهم" to listOf("حسابان ۱", "فیزیک ۲", "هندسه ۲", "شیمی ۲", "آمار و احتمال"),
                "دوازدهم" to listOf("حسابان ۲", "فیزیک ۳", "هندسه ۳", "شیمی ۳", "ریاضیات گسسته")
            ),
            "انسانی" to linkedMapOf(
                "دهم" to listOf("ادبیات فارسی ۱", "تاریخ ۱", "جغرافیا ۱", "جامعه‌شناسی ۱", "اقتصاد", "منطق", "ریاضی و آمار ۱"),
                "یازدهم" to listOf("ادبیات فارسی ۲", "تاریخ ۲", "جغرافیا ۲", "جامعه‌شناسی ۲", "فلسفه", "ریاضی و آمار ۲"),
                "دوازدهم" to listOf("ادبیات فارسی ۳", "تاریخ ۳", "جغرافیا ۳", "جامعه‌شناسی ۳", "فلسفه و منطق", "ریاضی و آمار ۳")
            )
        )
    }
}
