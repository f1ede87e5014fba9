/*
 * Shows the user's exams as hand-built cards, loading the exam list and the user's own attempts
 * from the API when the view is created, on each resume and on pull-to-refresh. loadExams runs
 * both requests in the lifecycle coroutine scope, groups attempts by exam id and hands them to
 * renderExams, which rebuilds the container with one card per exam. Each card has a title, detail
 * pills, coloured attempt pills and a button that opens ExamActivity for that exam. The nullable
 * binding exists only between onCreateView and onDestroyView, so code that runs after a request
 * checks it before touching views.
 */
package ir.melmeno.app.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.FragmentExamBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.Exam
import ir.melmeno.app.network.model.ExamAttempt
import ir.melmeno.app.network.model.asPercentDouble
import ir.melmeno.app.ui.exam.ExamActivity
import kotlinx.coroutines.launch

class ExamFragment : Fragment() {

    private var _binding: FragmentExamBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so paths that can finish after the view is
     * gone test _binding directly.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExamBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.swipeRefresh.setOnRefreshListener { loadExams() }
        loadExams()
    }

    override fun onResume() {
        super.onResume()
        // 返回列表页时刷新
        loadExams()
    }

    private fun loadExams() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                // The two requests run one after the other, and an exception from either lands in
                // the catch block and shows the empty state.
                val examsResp = ApiClient.get(requireContext()).getExams()
                val attemptsResp = ApiClient.get(requireContext()).getMyExamAttempts()

                val exams = examsResp.body() ?: emptyList()
                // A failed or empty exam list shows the empty state even if attempts loaded.
                if (!examsResp.isSuccessful || exams.isEmpty()) {
                    showEmpty(); return@launch
                }

                // A missing attempts body becomes an empty list, so cards still render, just
                // without attempt pills.
                val attempts = attemptsResp.body() ?: emptyList()
                // Keyed by examId, then looked up with each exam's _id in renderExams.
                val attemptsByExam = attempts.groupBy { it.examId }

                renderExams(exams, attemptsByExam)
            } catch (_: Exception) {
                showEmpty()
            } finally {
                // Runs even after return@launch, and the view may have been destroyed while the
                // requests were in flight, hence the null check.
                if (_binding != null) binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun showEmpty() {
        // Can be reached from the coroutine after the view is destroyed.
        if (_binding == null) return
        binding.emptyStateText.visibility = View.VISIBLE
        binding.examsContainer.removeAllViews()
    }

    private fun renderExams(
        exams: List<Exam>,
        attemptsByExam: Map<String?, List<ExamAttempt>>
    ) {
        if (_binding == null) return
        binding.emptyStateText.visibility = View.GONE
        // Clearing first keeps repeated loads from stacking duplicate cards.
        binding.examsContainer.removeAllViews()
        val ctx = requireContext()
        for (e in exams) {
            // Sorted ascending, with a null attemptNumber counted as 0, so numbers 2, null, 1
            // display as null, 1, 2.
            val a = attemptsByExam[e._id].orEmpty().sortedBy { it.attemptNumber ?: 0 }
            binding.examsContainer.addView(buildExamCard(ctx, e, a))
        }
    }

    private fun buildExamCard(ctx: Context, exam: Exam, attempts: List<ExamAttempt>): View {
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(16), dp(14), dp(16), dp(14))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(12) }
        }

        // 标题
        val title = TextView(ctx).apply {
            // A null or blank title falls back to a fixed placeholder.
            text = exam.title?.takeIf { it.isNotBlank() } ?: "آزمون بدون عنوان"
            setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
            textSize = 15f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        card.addView(title)

        // Pills row（field / grade / duration / questionCount）
        val pillsRow = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(8) }
        }
        // listOfNotNull drops absent values, so a card shows zero to four pills; the duration gets
        // a minutes suffix and the question count comes from the list size.
        listOfNotNull(
            exam.field,
            exam.grade,
            exam.duration?.let { "$it دقیقه" },
            exam.questions?.size?.let { "$it سوال" }
        ).forEach { txt -> pillsRow.addView(buildPill(ctx, txt)) }
        card.addView(pillsRow)

        // Attempts row
        if (attempts.isNotEmpty()) {
            val attRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(8) }
            }
            for (a in attempts) {
                // Scores of 50 or more are green and lower ones red, so 50.0 shows as 50 in green
                // and 49.5 as 49.5 in red.
                val pct = a.percent.asPercentDouble()
                attRow.addView(buildPill(ctx,
                    "تلاش ${a.attemptNumber ?: "؟"}: ${formatPercent(pct)}٪",
                    if (pct >= 50) R.color.colorGreen else R.color.colorRed
                ))
            }
            card.addView(attRow)
        }

        // 按钮
        val btn = TextView(ctx).apply {
            // The label depends only on whether any attempt exists for this exam.
            text = getString(
                if (attempts.isEmpty()) R.string.exam_start else R.string.exam_retake
            )
            setTextColor(ContextCompat.getColor(ctx, R.color.white))
            textSize = 13.5f
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_button_primary)
            setPadding(dp(14), dp(10), dp(14), dp(10))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(12) }
            setOnClickListener {
                val intent = Intent(ctx, ExamActivity::class.java)
                intent.putExtra("extra_exam_id", exam._id)
                startActivity(intent)
            }
        }
        card.addView(btn)

        return card
    }

    /**
     * With no colorRes the pill uses the neutral drawable; with one, the text and a 1-unit stroke
     * take that colour over a rounded colorBgInput fill.
     */
    private fun buildPill(ctx: Context, text: String, colorRes: Int? = null): TextView {
        return TextView(ctx).apply {
            this.text = text
            textSize = 11f
            setPadding(dp(10), dp(4), dp(10), dp(4))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = dp(6) }
            if (colorRes != null) {
                val c = ContextCompat.getColor(ctx, colorRes)
                setTextColor(c)
                background = android.graphics.drawable.GradientDrawable().apply {
                    setColor(ContextCompat.getColor(ctx, R.color.colorBgInput))
                    cornerRadius = dp(14).toFloat()
                    setStroke(dp(1), c)
                }
            } else {
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
                setBackgroundResource(R.drawable.bg_pill_neutral)
            }
        }
    }

    /**
     * Whole values print without decimals and others with one decimal, using Locale.US so the
     * separator is always a dot; 87.0 gives 87 and 87.46 gives 87.5.
     */
    private fun formatPercent(p: Double): String =
        if (p == p.toLong().toDouble()) p.toLong().toString()
        else String.format(java.util.Locale.US, "%.1f", p)

    /**
     * Multiplies by display density and truncates; at density 2.75, 16 becomes 44.
     */
    private fun dp(px: Int): Int = (px * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views and makes pending coroutine work skip UI
        // updates.
        _binding = null
    }
}
