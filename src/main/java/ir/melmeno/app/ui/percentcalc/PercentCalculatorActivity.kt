package ir.melmeno.app.ui.percentcalc

import android.os.Bundle
import android.view.View
import android.widget.Toast
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityPercentCalculatorBinding
import ir.melmeno.app.ui.base.GlassActivity
import java.util.Locale

/**
 * Computes an exam percentage with negative marking: each correct answer is worth +3
 * and each wrong answer −1 (so a blank answer is neutral), i.e.
 * score = (correct × 3 − wrong) ÷ (total × 3).
 *
 * All math is local. The numeric result is isolated as LTR via a directional isolate
 * so it never separates from the "%" sign inside RTL text.
 */
class PercentCalculatorActivity : GlassActivity() {

    private lateinit var binding: ActivityPercentCalculatorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPercentCalculatorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.pcCalcButton.setOnClickListener { calculate() }
    }

    private fun calculate() {
        // Blank or non-numeric field treated as 0.
        val total = binding.pcTotalInput.text.toString().trim().toIntOrNull() ?: 0
        val correct = binding.pcCorrectInput.text.toString().trim().toIntOrNull() ?: 0
        val wrong = binding.pcWrongInput.text.toString().trim().toIntOrNull() ?: 0

        // Rejecting zero or negative totals also keeps maxPoints and the raw-percent divisor away
        // from zero.
        if (total <= 0) {
            Toast.makeText(this, R.string.pcalc_error_total, Toast.LENGTH_LONG).show()
            return
        }
        // Blank answers are whatever remains (total − correct − wrong), so this sum may equal
        // total but never exceed it.
        if (correct + wrong > total) {
            Toast.makeText(this, R.string.pcalc_error_sum, Toast.LENGTH_LONG).show()
            return
        }

        // Negative marking: correct ⇒ +3, wrong ⇒ −1, blank ⇒ 0.
        val netPoints = correct * 3 - wrong
        // For example, total 10, correct 6, wrong 2 gives 16 ÷ 30 = 53.3%. All wrong gives −33.3%,
        // so the score can go negative.
        val maxPoints = total * 3
        val scorePercent = (netPoints.toDouble() / maxPoints.toDouble()) * 100.0

        // A plain % of correct answers, shown alongside.
        val rawPercent = (correct.toDouble() / total.toDouble()) * 100.0

        // The U+066A percent sign goes inside the isolate so it stays attached to the number.
        binding.pcPercentText.text = ltrIsolate(toPersianDigits(formatPercent(scorePercent)) + "\u066a")
        binding.pcRawPercentText.text = ltrIsolate(toPersianDigits(formatPercent(rawPercent)) + "\u066a")
        binding.pcResultsRow.visibility = View.VISIBLE
    }

    /** One decimal place, but drop the trailing ".0" for round numbers. */
    private fun formatPercent(value: Double): String {
        // toLong truncates toward zero, so equality holds only for whole values: 50.0 gives "50",
        // 53.33 gives "53.3".
        val whole = value.toLong()
        return if (value == whole.toDouble()) {
            whole.toString()
        } else {
            // Locale.US keeps ASCII digits and a "." separator, which toPersianDigits expects.
            String.format(Locale.US, "%.1f", value)
        }
    }

    /** Render ASCII digits as Persian numerals for the result. */
    private fun toPersianDigits(input: String): String {
        val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        // Only ASCII digits may reach here, because ch - '0' must fall in 0..9 to index the table.
        return buildString(input.length) {
            input.forEach { ch ->
                append(if (ch.isDigit()) persian[ch - '0'] else ch)
            }
        }
    }

    /** Wrap LTR content in U+2066 … U+2069 so it keeps its place in RTL text. */
    private fun ltrIsolate(text: String): String = "\u2066$text\u2069"
}
