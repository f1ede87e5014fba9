/*
 * Shows one exam attempt's title, correct and wrong counts and percent, all read from intent
 * extras, and lets an advisor edit and save an analysis text for it. onCreate fills the views and
 * wires the save button. save sends the trimmed text to the server for the attempt id and closes
 * the screen on success.
 */
package ir.melmeno.app.ui.advisor

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorExamAttemptDetailBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.AnalysisRequest
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

class AdvisorExamAttemptDetailActivity : GlassActivity() {

    companion object {
        const val EXTRA_ATTEMPT_ID = "attempt_id"
        const val EXTRA_EXAM_TITLE = "exam_title"
        const val EXTRA_CORRECT = "correct"
        const val EXTRA_WRONG = "wrong"
        const val EXTRA_PERCENT = "percent"
        const val EXTRA_ANALYSIS = "analysis"
    }

    private lateinit var binding: ActivityAdvisorExamAttemptDetailBinding
    private lateinit var attemptId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorExamAttemptDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without an attempt id nothing can be saved, so the screen closes and onCreate returns
        // before filling any views.
        attemptId = intent.getStringExtra(EXTRA_ATTEMPT_ID) ?: run { finish(); return }
        binding.titleText.text = intent.getStringExtra(EXTRA_EXAM_TITLE) ?: "—"
        binding.correctText.text = toPersianDigits(intent.getIntExtra(EXTRA_CORRECT, 0))
        binding.wrongText.text = toPersianDigits(intent.getIntExtra(EXTRA_WRONG, 0))
        // Percent arrives as a string: "87.6" parses and truncates to 87, while a missing or
        // unparsable value shows 0.
        val percent = intent.getStringExtra(EXTRA_PERCENT)?.toDoubleOrNull()?.toInt() ?: 0
        binding.percentText.text = toPersianDigits(percent) + "٪"
        binding.analysisInput.setText(intent.getStringExtra(EXTRA_ANALYSIS) ?: "")

        binding.saveButton.setOnClickListener { save() }
    }

    private fun save() {
        val text = binding.analysisInput.text.toString().trim()
        // Blocks repeated taps from sending duplicate requests while one is running; the finally
        // block re-enables the button whatever the outcome.
        binding.saveButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdvisorExamAttemptDetailActivity)
                val resp = api.updateAttemptAnalysis(attemptId, AnalysisRequest(text))
                // A non-success HTTP response shows a generic error and keeps the screen open,
                // while a thrown exception shows the network error instead.
                if (resp.isSuccessful) {
                    Toast.makeText(this@AdvisorExamAttemptDetailActivity, getString(R.string.advisor_exam_results_save_success), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@AdvisorExamAttemptDetailActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this@AdvisorExamAttemptDetailActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.saveButton.isEnabled = true
            }
        }
    }

    /**
     * Each ASCII digit is mapped by its offset from '0' into the Persian digit string, so 42
     * becomes "۴۲".
     */
    private fun toPersianDigits(n: Int): String {
        val arabic = "۰۱۲۳۴۵۶۷۸۹"
        // Non-digit characters such as the minus sign are kept as they are
        return n.toString().map { if (it.isDigit()) arabic[it - '0'] else it }.joinToString("")
    }
}
