/*
 * Lets an advisor choose one of their students from a spinner and shows that student's exam
 * attempts as tappable cards. The flow runs loadStudents, then spinner selection or onResume, then
 * loadAttempts, then renderList and buildCard. The shared `students` list and `examTitles` map
 * link these steps. Spinner positions index straight into `students`, and each card reads its
 * title from `examTitles`, which loadAttempts fills before rendering. Tapping a card opens
 * AdvisorExamAttemptDetailActivity, passing the attempt's values as intent extras.
 */
package ir.melmeno.app.ui.advisor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorExamResultsBinding
import ir.melmeno.app.network.model.AdvisorStudentSummary
import ir.melmeno.app.network.model.ExamAttempt
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

/**
 * انتخاب دانش‌آموز + لیست نتایج آزمون‌های او.
 */
class AdvisorExamResultsActivity : GlassActivity() {

    private lateinit var binding: ActivityAdvisorExamResultsBinding

    /**
     * Kept in the same order as the spinner labels, so a spinner position is also an index into
     * this list.
     */
    private var students: List<AdvisorStudentSummary> = emptyList()
    /** نگاشت `examId` → عنوان نمایشی از پاسخ بک‌اند. */
    private var examTitles: Map<String, String> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorExamResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The listener is installed before loadStudents runs, so any selection made after the
        // adapter is set triggers loadAttempts.
        binding.studentSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                loadAttempts()
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        // Pull-to-refresh reloads only the student list; it does not fetch attempts directly.
        binding.swipeRefresh.setOnRefreshListener { loadStudents() }

        loadStudents()
    }

    /**
     * Reloads the selected student's attempts each time the screen returns to the foreground. On
     * the first resume the student request may still be pending, in which case loadAttempts finds
     * no student and returns.
     */
    override fun onResume() {
        super.onResume()
        loadAttempts()
    }

    private fun loadStudents() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ir.melmeno.app.network.ApiClient.get(this@AdvisorExamResultsActivity)
                val res = api.getAdvisorStudents()
                // A failed response leaves the previous students and adapter in place and shows no
                // message.
                if (res.isSuccessful) {
                    students = res.body().orEmpty()
                    // A student with a null name is shown as a dash. Each label keeps its
                    // student's index.
                    val labels = students.map { it.name ?: "—" }
                    binding.studentSpinner.adapter = ArrayAdapter(
                        this@AdvisorExamResultsActivity,
                        android.R.layout.simple_spinner_dropdown_item, labels,
                    )
                }
            } catch (_: Exception) {
                Toast.makeText(this@AdvisorExamResultsActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally { binding.swipeRefresh.isRefreshing = false }
        }
    }

    private fun loadAttempts() {
        // Returns early when nothing is selected (position -1) or the list is still empty.
        val student = students.getOrNull(binding.studentSpinner.selectedItemPosition) ?: return
        lifecycleScope.launch {
            try {
                val api = ir.melmeno.app.network.ApiClient.get(this@AdvisorExamResultsActivity)
                val res = api.getStudentExamAttempts(student._id)
                // Drops a stale response. For example, if student A is picked and then B before
                // A's reply arrives, A's reply is ignored, so B's cards are not overwritten.
                if (students.getOrNull(binding.studentSpinner.selectedItemPosition)?._id != student._id) return@launch
                if (res.isSuccessful) {
                    val body = res.body()
                    // Replaced on every successful load. A missing body or map empties it, and
                    // cards then fall back to a dash.
                    examTitles = body?.examTitleById?.mapValues { it.value.title ?: "—" } ?: emptyMap()
                    renderList(body?.attempts.orEmpty())
                } else {
                    Toast.makeText(this@AdvisorExamResultsActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this@AdvisorExamResultsActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun renderList(attempts: List<ExamAttempt>) {
        binding.emptyStateText.visibility = if (attempts.isEmpty()) View.VISIBLE else View.GONE
        // Clears the old cards first, so reloading does not duplicate them.
        binding.itemsContainer.removeAllViews()
        attempts.forEach { binding.itemsContainer.addView(buildCard(it)) }
    }

    private fun buildCard(a: ir.melmeno.app.network.model.ExamAttempt): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = dp(10) }
            isClickable = true; isFocusable = true
            setOnClickListener {
                // کلیک → صفحهٔ جزئیات و تحلیل آزمون.
                val i = Intent(this@AdvisorExamResultsActivity, AdvisorExamAttemptDetailActivity::class.java)
                // Null counts become 0, a null percent becomes the text "0", and a null analysis
                // becomes an empty string.
                i.putExtra("attempt_id", a._id)
                i.putExtra("exam_title", examTitles[a.examId] ?: "—")
                i.putExtra("correct", a.correct ?: 0)
                i.putExtra("wrong", a.wrong ?: 0)
                i.putExtra("percent", a.percent?.toString() ?: "0")
                i.putExtra("analysis", a.advisorAnalysis ?: "")
                startActivity(i)
            }
        }
        card.addView(TextView(this).apply {
            text = examTitles[a.examId] ?: "—"
            setTextColor(ContextCompat.getColor(this@AdvisorExamResultsActivity, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })
        card.addView(TextView(this).apply {
            text = "${getString(R.string.advisor_exam_results_correct)}: ${toPersianDigits(a.correct ?: 0)}" +
                "  •  ${getString(R.string.advisor_exam_results_wrong)}: ${toPersianDigits(a.wrong ?: 0)}" +
                "  •  ${getString(R.string.advisor_exam_results_blank)}: ${toPersianDigits(a.blank ?: 0)}"
            setTextColor(ContextCompat.getColor(this@AdvisorExamResultsActivity, R.color.colorTextMuted))
            textSize = 11.5f
            setPadding(0, dp(4), 0, 0)
        })
        // The analysis marker appears only when the analysis text is neither null nor blank.
        if (!a.advisorAnalysis.isNullOrBlank()) {
            card.addView(TextView(this).apply {
                text = getString(R.string.advisor_exam_results_has_analysis)
                setTextColor(ContextCompat.getColor(this@AdvisorExamResultsActivity, R.color.colorGreen))
                textSize = 11f
                setPadding(0, dp(6), 0, 0)
            })
        }
        return card
    }

    /** تبدیل عدد به ارقام فارسی. */
    private fun toPersianDigits(n: Int): String {
        val fa = "۰۱۲۳۴۵۶۷۸۹"
        // `c - '0'` gives the digit's value 0–9 as an index into `fa`. For example, 42 becomes
        // "۴۲", and a minus sign passes through unchanged.
        return n.toString().map { c -> if (c.isDigit()) fa[c - '0'] else c }.joinToString("")
    }

    /**
     * Multiplies by screen density and truncates. For example, 14 at density 2.75 gives 38.5,
     * which becomes 38 pixels.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()
}
