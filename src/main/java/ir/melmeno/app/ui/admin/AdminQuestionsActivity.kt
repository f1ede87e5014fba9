/*
 * Shows a read-only question bank as a three-step drill-down, built entirely from views created in
 * code inside one container: a list of fields, then that field's grades and subjects, then the
 * questions fetched for the chosen subject. The field, grade and subject tree is a fixed in-memory
 * map, and only the question list comes from ApiClient. The mutable level and the current field,
 * grade and subject record where the user is. Each render method resets them before redrawing, and
 * back navigation and swipe-to-refresh read them to decide what to show. A network reply is
 * applied only if those values still match its request.
 */
package ir.melmeno.app.ui.admin

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminQuestionsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.QuestionSummary
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

/**
 * بانک سوالات (فقط خواندنی).
 * ناوبری سه لایه: فیلد → پایه → درس، سپس فهرست سوالات.
 */
class AdminQuestionsActivity : GlassActivity() {

    /**
     * Assigned in onCreate before any render method runs; every screen clears and refills its
     * itemsContainer.
     */
    private lateinit var binding: ActivityAdminQuestionsBinding

    // سطح فعلی ناوبری: 0=فیلدها, 1=درس‌های فیلد, 2=سوالات
    private var level = 0
    private var currentField: String? = null
    /**
     * Set only by openSubject and never cleared. loadQuestions still stops once level 2 is left,
     * because renderSubjects nulls currentSubject.
     */
    private var currentGrade: String? = null
    private var currentSubject: String? = null

    /**
     * Fixes the display order of the fields. Each name is also a key into fieldIcons and
     * fieldGrades: a missing icon prints as "null" and a missing grade map counts as 0 subjects.
     */
    private val fieldsOrder = listOf("تجربی", "ریاضی", "انسانی")
    private val fieldIcons = mapOf("تجربی" to "🔬", "ریاضی" to "📐", "انسانی" to "📚")

    /** ساختار فیلد → پایه → دروس */
    private val fieldGrades: Map<String, Map<String, List<String>>> = mapOf(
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminQuestionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The on-screen back button and the system back key share goBack.
        binding.backButton.setOnClickListener { goBack() }
        binding.swipeRefresh.setOnRefreshListener {
            // Only the question list can be reloaded. At the other levels the spinner is cleared
            // at once so it does not stay on.
            if (level == 2) loadQuestions() else binding.swipeRefresh.isRefreshing = false
        }

        // Navigation state is not saved in the Bundle, so a recreated activity always starts again
        // at the field list.
        renderFields()
    }

    @Deprecated("Use OnBackPressedDispatcher in new projects.")
    override fun onBackPressed() {
        // At level 0 the default back behaviour closes the activity.
        if (level > 0) goBack() else super.onBackPressed()
    }

    private fun goBack() {
        // Level 2 returns to the subjects of currentField and level 1 returns to the fields. The
        // finish branch is reachable only from level 0, where the back button is hidden.
        when (level) {
            2 -> renderSubjects()
            1 -> renderFields()
            else -> finish()
        }
    }

    // ── ناوبری ───────────────────────────────────────────────────────────
    private fun renderFields() {
        level = 0
        currentField = null
        binding.backButton.visibility = View.GONE
        binding.screenTitleText.text = getString(R.string.questions_title)
        binding.emptyStateText.visibility = View.GONE
        binding.itemsContainer.removeAllViews()

        for (f in fieldsOrder) {
            val gradesMap = fieldGrades[f]
            // Counts subjects, not questions. For example, تجربی has 4 + 5 + 4 = 13 subjects.
            val count = gradesMap?.values?.sumOf { it.size } ?: 0
            binding.itemsContainer.addView(
                buildNavCard(
                    title = "${fieldIcons[f]}  $f",
                    subtitle = "${count.toPersianDigits()} ${getString(R.string.questions_subject_count_suffix)}"
                ) { openField(f) }
            )
        }
    }

    private fun openField(field: String) {
        currentField = field
        renderSubjects()
    }

    private fun renderSubjects() {
        level = 1
        currentSubject = null
        binding.backButton.visibility = View.VISIBLE
        binding.screenTitleText.text = "${fieldIcons[currentField]} $currentField"
        binding.emptyStateText.visibility = View.GONE
        binding.itemsContainer.removeAllViews()

        // A null or unknown currentField falls back to an empty map and draws an empty screen.
        val gradesMap = fieldGrades[currentField] ?: emptyMap()
        // linkedMapOf keeps the grades in insertion order: دهم, یازدهم, دوازدهم.
        for ((grade, subjects) in gradesMap) {
            // هدر پایه
            val header = TextView(this).apply {
                text = "📖 ${getString(R.string.questions_grade_prefix)} $grade"
                setTextColor(ContextCompat.getColor(this@AdminQuestionsActivity, R.color.colorPrimaryLight))
                textSize = 12.5f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, dp(10), 0, dp(6))
            }
            binding.itemsContainer.addView(header)
            for (subject in subjects) {
                binding.itemsContainer.addView(
                    buildNavCard(title = subject, subtitle = null) {
                        // The lambda captures this iteration's grade and subject, so each card
                        // opens its own subject.
                        openSubject(grade, subject)
                    }
                )
            }
        }
    }

    private fun openSubject(grade: String, subject: String) {
        currentGrade = grade
        currentSubject = subject
        // Level is set before the request starts so the reply check in loadQuestions accepts this
        // request. The subject cards stay on screen until a reply is rendered.
        level = 2
        binding.backButton.visibility = View.VISIBLE
        binding.screenTitleText.text = subject
        loadQuestions()
    }

    // ── بارگذاری سوالات ──────────────────────────────────────────────────
    private fun loadQuestions() {
        // Any missing selection aborts silently without showing the spinner.
        val field = currentField ?: return
        val grade = currentGrade ?: return
        val subject = currentSubject ?: return

        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminQuestionsActivity)
                    .getQuestions(field, grade, subject)
                // A reply for a subject that is no longer open is dropped.
                if (level != 2 || currentField != field || currentGrade != grade || currentSubject != subject) return@launch
                // A successful reply with a null body is treated as an empty list and shows the
                // empty-state text.
                if (response.isSuccessful) {
                    renderQuestions(response.body() ?: emptyList())
                } else {
                    // On an unsuccessful status the previously drawn views are left as they are.
                    Toast.makeText(
                        this@AdminQuestionsActivity,
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (_: Exception) {
                // Any exception from the call shows the network error. This branch does not apply
                // the stale-reply check.
                Toast.makeText(
                    this@AdminQuestionsActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // Runs on every path, including the early return for a discarded reply.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderQuestions(items: List<QuestionSummary>) {
        // The empty-state text is shown for zero items and hidden otherwise.
        binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        binding.itemsContainer.removeAllViews()
        for (q in items) binding.itemsContainer.addView(buildQuestionCard(q))
    }

    private fun buildQuestionCard(q: QuestionSummary): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }

        // نوار نشان‌ها (دشواری / نوع)
        val badges = listOfNotNull(q.difficulty, q.type)
        // The row is always added to the card, even when it holds no pills.
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        // listOfNotNull drops a null difficulty or type, so a card has zero to two pills.
        for (b in badges) {
            row.addView(TextView(this).apply {
                text = b
                setTextColor(ContextCompat.getColor(this@AdminQuestionsActivity, R.color.colorPrimaryLight))
                textSize = 10.5f
                setPadding(dp(8), dp(3), dp(8), dp(3))
                setBackgroundResource(R.drawable.bg_pill_neutral)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = dp(6) }
            })
        }
        card.addView(row)

        // متن سوال
        card.addView(TextView(this).apply {
            text = q.text
            setTextColor(ContextCompat.getColor(this@AdminQuestionsActivity, R.color.colorTextPrimary))
            textSize = 13f
            setPadding(0, dp(8), 0, dp(8))
        })

        // گزینه‌ها (الف تا د)
        val options = mapOf(
            "الف" to q.option_a,
            "ب" to q.option_b,
            "ج" to q.option_c,
            "د" to q.option_d
        )
        // mapOf keeps insertion order, so the options always appear as الف, ب, ج, د.
        for ((letter, text) in options) {
            // Null or blank options are skipped entirely, so a two-option question shows two
            // lines.
            if (text.isNullOrBlank()) continue
            // This is exact string equality. correct_answer must equal a letter label; for
            // example, "ب" marks the second option, and any other value marks none.
            val isCorrect = letter == q.correct_answer
            card.addView(TextView(this).apply {
                // `this.text` is needed because the loop variable `text` shadows the TextView
                // property inside apply.
                this.text = "$letter) $text${if (isCorrect) "  ✓" else ""}"
                setTextColor(
                    ContextCompat.getColor(
                        this@AdminQuestionsActivity,
                        if (isCorrect) R.color.colorGreen else R.color.colorTextSecondary
                    )
                )
                textSize = 11.5f
                // Reuses the view's current typeface and only adds bold.
                if (isCorrect) setTypeface(typeface, Typeface.BOLD)
                setPadding(0, dp(2), 0, dp(2))
            })
        }
        return card
    }

    // ── ابزار ────────────────────────────────────────────────────────────
    private fun buildNavCard(title: String, subtitle: String?, onClick: () -> Unit): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(8) }
            // The card is made clickable and focusable so the whole card responds to touch and to
            // focus navigation.
            isClickable = true
            isFocusable = true
            setOnClickListener { onClick() }
        }
        card.addView(TextView(this).apply {
            text = title
            setTextColor(ContextCompat.getColor(this@AdminQuestionsActivity, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, Typeface.BOLD)
        })
        // Subject cards pass null, so they show only a title.
        if (subtitle != null) {
            card.addView(TextView(this).apply {
                text = subtitle
                setTextColor(ContextCompat.getColor(this@AdminQuestionsActivity, R.color.colorTextMuted))
                textSize = 11f
                setPadding(0, dp(4), 0, 0)
            })
        }
        return card
    }

    private fun Int.toPersianDigits(): String {
        val western = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        // Maps each character through its index in the western array. For example, 13 becomes
        // "۱۳", and a minus sign passes through unchanged.
        return this.toString().map { ch -> if (ch in western) persian[western.indexOf(ch)] else ch }
            .joinToString("")
    }

    /**
     * Scales by screen density and truncates. For example, 14 at density 2.75 gives 38.5, which
     * becomes 38 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
