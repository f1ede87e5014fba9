package ir.melmeno.app.ui.exam

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityExamBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.model.Exam
import ir.melmeno.app.network.model.ExamAttempt
import ir.melmeno.app.network.model.ExamQuestion
import ir.melmeno.app.network.model.SubmitExamRequest
import ir.melmeno.app.network.model.SubmitExamResponse
import ir.melmeno.app.network.model.asPercentDouble
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * یک آزمونِ آنلاین: سؤال‌ها صفحه‌به‌صفحه، زمان‌سنجِ معکوس از مدتِ آزمون، ثبت و نمایشِ نتیجه و
 * تاریخچهٔ تلاش‌ها. پاسخ هر سؤال حرفِ گزینه است (الف/ب/ج/د).
 */
class ExamActivity : GlassActivity() {

    companion object {
        const val EXTRA_EXAM_ID = "extra_exam_id"
        private const val PAGE_SIZE = 5
        private val LETTERS = listOf("الف", "ب", "ج", "د")
    }

    private lateinit var binding: ActivityExamBinding
    private lateinit var examId: String
    private var exam: Exam? = null
    private val answers = linkedMapOf<Int, String>()
    private var page = 0
    private var submitted = false
    private var submitting = false
    private var endsAt = 0L
    private var timerJob: Job? = null
    private val timerColors by lazy { binding.timerText.textColors }

    private val questions: List<ExamQuestion> get() = exam?.questions.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExamBinding.inflate(layoutInflater)
        setContentView(binding.root)
        examId = intent.getStringExtra(EXTRA_EXAM_ID) ?: run { finish(); return }

        binding.backButton.setOnClickListener { onBackPressed() }
        binding.prevButton.setOnClickListener { if (page > 0) { page--; renderPage() } }
        binding.nextButton.setOnClickListener { if (page < lastPage()) { page++; renderPage() } else askFinish() }
        binding.retakeButton.setOnClickListener { start() }
        binding.attemptsHistoryTitle.setOnClickListener { finish() }
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@ExamActivity).getExamDetail(examId)
                exam = res.body()
                if (!res.isSuccessful || exam == null) {
                    Toast.makeText(this@ExamActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                    finish(); return@launch
                }
                binding.examTitleText.text = exam?.title.orEmpty()
                start()
            } catch (e: Exception) {
                Toast.makeText(this@ExamActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /** شروع (یا شروعِ دوبارهٔ) آزمون. */
    private fun start() {
        answers.clear(); page = 0; submitted = false
        binding.resultContainer.visibility = View.GONE
        binding.takingContainer.visibility = View.VISIBLE
        binding.hintBox.visibility = View.GONE
        binding.timerText.setTextColor(timerColors)
        val minutes = exam?.duration ?: 0
        timerJob?.cancel()
        if (minutes > 0) {
            endsAt = System.currentTimeMillis() + minutes * 60_000L
            timerJob = lifecycleScope.launch {
                while (!submitted) {
                    val left = ((endsAt - System.currentTimeMillis()) / 1000).toInt()
                    if (left <= 0) { binding.timerText.text = fa("00:00"); submit(); break }
                    binding.timerText.text = fa("%02d:%02d".format(left / 60, left % 60))
                    if (left <= 60) {
                        binding.hintBox.text = "⏰ کمتر از یک دقیقه مونده؛ با تموم شدنِ وقت، آزمون خودکار ثبت می‌شه."
                        binding.hintBox.visibility = View.VISIBLE
                        binding.timerText.setTextColor(col(this@ExamActivity, R.color.colorRed))
                    }
                    delay(1000)
                }
            }
        } else binding.timerText.text = ""
        renderPage()
    }

    private fun lastPage() = maxOf(0, (questions.size - 1) / PAGE_SIZE)

    private fun num(q: ExamQuestion, index: Int) = q.number ?: (index + 1)

    private fun renderPage() {
        val qs = questions
        val from = page * PAGE_SIZE
        val to = minOf(qs.size, from + PAGE_SIZE)
        binding.progressText.text = "سؤال ${fa(if (qs.isEmpty()) 0 else from + 1)} تا ${fa(to)} از ${fa(qs.size)} · پاسخ‌داده: ${fa(answers.size)}"
        binding.examProgressBar.progress = if (qs.isEmpty()) 0 else answers.size * 100 / qs.size
        binding.prevButton.alpha = if (page > 0) 1f else 0.4f
        binding.nextButton.text = getString(if (page < lastPage()) R.string.exam_next else R.string.exam_finish)

        val box = binding.questionsContainer
        box.removeAllViews()
        for (i in from until to) box.addView(questionCard(qs[i], i))
        (box.parent as? View)?.scrollTo(0, 0)
    }

    private fun questionCard(q: ExamQuestion, index: Int): View {
        val n = num(q, index)
        val c = card(this)
        c.addView(title(this, "${fa(n)}. ${q.text.orEmpty()}", 14.5f))
        Urls.abs(q.image)?.let { c.addView(image(it, 180)) }
        val opts = listOf(q.option_a to q.option_a_img, q.option_b to q.option_b_img, q.option_c to q.option_c_img, q.option_d to q.option_d_img)
        opts.forEachIndexed { k, (txt, img) ->
            if (txt.isNullOrBlank() && img.isNullOrBlank()) return@forEachIndexed
            val letter = LETTERS[k]
            val on = answers[n] == letter
            val row = vbox(this, 12, 10, if (on) R.drawable.bg_option_selected else R.drawable.bg_option_default).apply {
                layoutParams = lp().apply { topMargin = dp(this@ExamActivity, 8) }
                setOnClickListener {
                    // Tapping the chosen option again clears the answer.
                    if (answers[n] == letter) answers.remove(n) else answers[n] = letter
                    renderPage()
                }
            }
            val line = hbox(this)
            line.addView(text(this, "$letter)", 14f, if (on) R.color.colorPrimary else R.color.colorTextSecondary, true).apply {
                layoutParams = lp(-2).apply { marginEnd = dp(this@ExamActivity, 8) }
            })
            line.addView(text(this, txt.orEmpty(), 14f).apply { layoutParams = lp(0, -2, 1f) })
            row.addView(line)
            Urls.abs(img)?.let { row.addView(image(it, 120)) }
            c.addView(row)
        }
        return c
    }

    private fun image(url: String, hDp: Int): ImageView = ImageView(this).apply {
        adjustViewBounds = true; scaleType = ImageView.ScaleType.FIT_CENTER
        layoutParams = lp(-1, dp(this@ExamActivity, hDp)).apply { topMargin = dp(this@ExamActivity, 8) }
        Glide.with(this@ExamActivity).load(url).into(this)
    }

    private fun askFinish() {
        val blanks = questions.size - answers.size
        if (blanks <= 0) { submit(); return }
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exam_finish))
            .setMessage(getString(R.string.exam_unanswered_confirm_title) + "\n(${fa(blanks)} سؤالِ بی‌پاسخ)")
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> submit() }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun submit() {
        if (submitted || submitting) return
        submitting = true
        binding.nextButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val body = SubmitExamRequest(answers.mapKeys { it.key.toString() })
                val res = ApiClient.get(this@ExamActivity).submitExam(examId, body)
                val r = res.body()
                if (res.isSuccessful && r != null) { submitted = true; timerJob?.cancel(); showResult(r) }
                else Toast.makeText(this@ExamActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@ExamActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                submitting = false
                binding.nextButton.isEnabled = true
            }
        }
    }

    private fun showResult(r: SubmitExamResponse) {
        binding.takingContainer.visibility = View.GONE
        binding.resultContainer.visibility = View.VISIBLE
        binding.percentText.text = "${faNum(r.percent.asPercentDouble())}٪"
        binding.rawPercentText.text = "درصدِ بدونِ نمرهٔ منفی: ${faNum(r.rawPercent.asPercentDouble())}٪"

        scoreTiles(binding.statsGrid, r.correct ?: 0, r.wrong ?: 0, r.blank ?: 0, r.total ?: questions.size)

        val hist = binding.attemptsHistoryContainer
        hist.removeAllViews()
        for (a: ExamAttempt in r.attempts.orEmpty().sortedByDescending { it.attemptNumber ?: 0 }) {
            val row = hbox(this).apply {
                setBackgroundResource(R.drawable.bg_option_default)
                setPadding(dp(this@ExamActivity, 12), dp(this@ExamActivity, 10), dp(this@ExamActivity, 12), dp(this@ExamActivity, 10))
                layoutParams = lp().apply { topMargin = dp(this@ExamActivity, 6) }
            }
            row.addView(text(this, "تلاشِ ${fa(a.attemptNumber ?: 1)}", 13f, bold = true).apply { layoutParams = lp(0, -2, 1f) })
            row.addView(muted(this, "✅${fa(a.correct ?: 0)} ❌${fa(a.wrong ?: 0)} ⚪${fa(a.blank ?: 0)}  ${a.completedAt?.let { faDate(it) }.orEmpty()}", 11.5f).apply {
                layoutParams = lp(-2).apply { marginEnd = dp(this@ExamActivity, 8) }
            })
            row.addView(text(this, "${faNum(a.percent.asPercentDouble())}٪", 13f, R.color.colorPrimary, true).apply { layoutParams = lp(-2) })
            hist.addView(row)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (submitted || exam == null) { super.onBackPressed(); return }
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exam_leave_confirm_title))
            .setMessage(getString(R.string.exam_leave_confirm_body))
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> finish() }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }
}

/** The four figures of a result (correct, wrong, blank, total) as tiles in [grid], in place of what it held. */
fun scoreTiles(grid: LinearLayout, correct: Int, wrong: Int, blank: Int, total: Int) {
    val ctx = grid.context
    grid.removeAllViews()
    listOf(Triple(correct, "درست", R.color.colorGreen), Triple(wrong, "غلط", R.color.colorRed),
        Triple(blank, "نزده", R.color.colorTextSecondary), Triple(total, "کل", R.color.colorTextPrimary)
    ).forEach { (v, l, c) ->
        grid.addView(vbox(ctx, 4, 10, R.drawable.bg_card).apply {
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply { marginEnd = dp(ctx, 6) }
            addView(text(ctx, fa(v), 18f, c, true).apply { gravity = Gravity.CENTER })
            addView(muted(ctx, l, 11.5f).apply { gravity = Gravity.CENTER })
        })
    }
}
