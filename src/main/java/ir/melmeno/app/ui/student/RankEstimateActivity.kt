/*
 * Estimates an entrance-exam rank range from school grades and exam scores for one of three study
 * fields chosen by tabs. renderField builds a numeric input row per subject into two containers
 * and clears any earlier results. Step one turns the grade inputs into finalTaraz, and step two
 * turns the exam inputs into konkurTaraz. The rank button is enabled only once both values exist.
 * calcFinalRank blends the two values, maps the blend through a sigmoid to a percentile, and
 * scales that by the field's population to get a rank and a 60%–140% range.
 */
package ir.melmeno.app.ui.student

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityRankEstimateBinding
import ir.melmeno.app.ui.base.GlassActivity
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * RankEstimateActivity — تخمین رتبه‌ی کنکور بر پایه‌ی فرمول‌های تقریبی.
 *
 * ─── فرمول‌های تقریبی ─────────────
 *   • میانگین نمرات = (میانگین نمره/۲۰) × ۱۰۰
 *   • تراز سوابق            = ۵۵۰۰ + (تخصصی × ۶/۹ + عمومی × ۳/۹ − ۷۰) × ۵۵
 *   • تراز آزمون سراسری     = ۵۵۰۰ + (میانگین وزنی نمرات آزمون) × ۶۰
 *   • تراز نهایی            = (تراز سوابق × ۰٫۶) + (تراز آزمون × ۰٫۴)
 *   • درصد کنکور            = 100 / (1 + e^(−((تراز نهایی − ۵۵۰۰) / ۹۰۰)))
 *   • بازه‌ی رتبه            = ۶۰٪ تا ۱۴۰٪ رتبه‌ی برآوردی
 *
 * سه مسیر تحصیلی پشتیبانی می‌شوند:
 *   - ریاضی  (جمعیت ~۲۵۰,۰۰۰ نفر)
 *   - تجربی  (جمعیت ~۷۰۰,۰۰۰ نفر)
 *   - انسانی (جمعیت ~۳۵۰,۰۰۰ نفر)
 */
class RankEstimateActivity : GlassActivity() {

    private lateinit var binding: ActivityRankEstimateBinding

    /**
     * A null value means that step has not been computed for the current field. renderField resets
     * both to null, and the rank button stays disabled until both are set.
     */
    private var finalTaraz: Int? = null
    private var konkurTaraz: Int? = null

    /**
     * weight multiplies the subject's score in both weighted averages. It is shown in the row
     * label only when it is greater than 1.
     */
    private data class SpecialtySubject(val name: String, val weight: Int)
    private data class FieldConfig(
        val generalSubjects: List<String>,
        val specialtySubjects: List<SpecialtySubject>,
        val population: Int
    )

    private val generalSubjects = listOf(
        "ادبیات فارسی",
        "عربی",
        "دین و زندگی",
        "زبان انگلیسی"
    )

    /**
     * The keys are the same strings used by the tab listeners, currentField and fieldTitle.
     * getValue throws for any key not present here.
     */
    private val fields = mapOf(
        "experimental" to FieldConfig(
            generalSubjects = generalSubjects,
            specialtySubjects = listOf(
                SpecialtySubject("زمین‌شناسی", 1),
                SpecialtySubject("ریاضی", 7),
                SpecialtySubject("زیست‌شناسی", 12),
                SpecialtySubject("فیزیک", 7),
                SpecialtySubject("شیمی", 9)
            ),
            population = 700_000
        ),
        "math" to FieldConfig(
            generalSubjects = generalSubjects,
            specialtySubjects = listOf(
                SpecialtySubject("ریاضیات", 12),
                SpecialtySubject("فیزیک", 9),
                SpecialtySubject("شیمی", 7)
            ),
            population = 250_000
        ),
        "humanities" to FieldConfig(
            generalSubjects = generalSubjects,
            specialtySubjects = listOf(
                SpecialtySubject("ریاضی", 6),
                SpecialtySubject("زبان و ادبیات فارسی تخصصی", 8),
                SpecialtySubject("زبان عربی تخصصی", 5),
                SpecialtySubject("تاریخ و جغرافیا", 5),
                SpecialtySubject("علوم اجتماعی", 5),
                SpecialtySubject("فلسفه و منطق", 5),
                SpecialtySubject("اقتصاد", 2),
                SpecialtySubject("روان‌شناسی", 2)
            ),
            population = 350_000
        )
    )

    /**
     * Matches the field rendered at the end of onCreate, so the calculations always read a field
     * whose inputs exist.
     */
    private var currentField = "experimental"

    /**
     * Holds the general subjects first, then the specialty subjects, in config order.
     * calcFinalStep finds specialty score i at index generalCount + i.
     */
    private val finalInputs = mutableListOf<EditText>()
    /**
     * Holds one input per specialty subject, in the same order as specialtySubjects, so index i
     * pairs with spec i.
     */
    private val konkurInputs = mutableListOf<EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRankEstimateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tabExperimental.setOnClickListener { renderField("experimental") }
        binding.tabMath.setOnClickListener { renderField("math") }
        binding.tabHumanities.setOnClickListener { renderField("humanities") }

        binding.calcFinalButton.setOnClickListener { calcFinalStep() }
        binding.calcKonkurButton.setOnClickListener { calcKonkurStep() }
        binding.calcRankButton.setOnClickListener { calcFinalRank() }

        binding.ctaButton.setOnClickListener {
            startActivity(Intent(this, AdvisorsActivity::class.java))
        }

        renderField("experimental")
    }

    private fun renderField(field: String) {
        currentField = field

        binding.tabExperimental.setBackgroundResource(
            if (field == "experimental") R.drawable.bg_option_selected else R.drawable.bg_option_default
        )
        binding.tabMath.setBackgroundResource(
            if (field == "math") R.drawable.bg_option_selected else R.drawable.bg_option_default
        )
        binding.tabHumanities.setBackgroundResource(
            if (field == "humanities") R.drawable.bg_option_selected else R.drawable.bg_option_default
        )

        val config = fields.getValue(field)

        // The list is cleared together with the views. Otherwise old EditTexts would stay at the
        // front and every index offset would point at stale rows.
        finalInputs.clear()
        binding.finalSubjectsContainer.removeAllViews()
        for (name in config.generalSubjects) {
            binding.finalSubjectsContainer.addView(buildSubjectRow(name, null, finalInputs))
        }
        for (spec in config.specialtySubjects) {
            binding.finalSubjectsContainer.addView(buildSubjectRow(spec.name, spec.weight, finalInputs))
        }

        konkurInputs.clear()
        binding.konkurSubjectsContainer.removeAllViews()
        for (spec in config.specialtySubjects) {
            binding.konkurSubjectsContainer.addView(buildSubjectRow(spec.name, spec.weight, konkurInputs))
        }

        // ── ریست نتایج مراحل قبلی ────────────
        finalTaraz = null
        konkurTaraz = null
        binding.finalResultText.visibility = View.GONE
        binding.konkurResultText.visibility = View.GONE
        binding.rankResultBox.visibility = View.GONE
        binding.calcRankButton.alpha = 0.5f
        binding.calcRankButton.isEnabled = false
    }

    private fun buildSubjectRow(name: String, weight: Int?, targetList: MutableList<EditText>): View {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { it.bottomMargin = dp(10) }
        }

        val label = TextView(this).apply {
            // A weight of 1 or null gives the bare name. For example, the weight-1 geology row and
            // all general rows show no coefficient.
            text = if (weight != null && weight > 1) "$name (ضریب $weight)" else name
            setTextColor(ContextCompat.getColor(this@RankEstimateActivity, R.color.colorTextSecondary))
            textSize = 11.5f
            setPadding(0, 0, 0, dp(4))
        }
        row.addView(label)

        val input = EditText(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(44)
            )
            background = ContextCompat.getDrawable(this@RankEstimateActivity, R.drawable.bg_input)
            // Signed decimals are accepted, so negative scores reach the formulas unchanged.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
            setPadding(dp(10), 0, dp(10), 0)
            setTextColor(ContextCompat.getColor(this@RankEstimateActivity, R.color.colorTextPrimary))
            hint = "0"
            setHintTextColor(ContextCompat.getColor(this@RankEstimateActivity, R.color.colorTextMuted))
            textSize = 13f
        }
        targetList.add(input)
        row.addView(input)
        return row
    }

    /**
     * An empty or unparsable field counts as 0.0, so blank rows lower the averages instead of
     * failing.
     */
    private fun readValue(input: EditText): Double = input.text.toString().toDoubleOrNull() ?: 0.0

    // ─── مرحله ۱: محاسبه تراز سوابق ────────────────────────────────
    private fun calcFinalStep() {
        val config = fields.getValue(currentField)
        val generalCount = config.generalSubjects.size

        var generalSum = 0.0
        for (i in 0 until generalCount) generalSum += readValue(finalInputs[i])
        // Converts the mean on a 20 scale to a percentage. Four scores of 15 give 60 / 4 = 15,
        // then 15 / 20 × 100 = 75. generalCount is 4 for every field, so this never divides by
        // zero.
        val avgGeneral = (generalSum / generalCount / 20.0) * 100.0

        var specialSum = 0.0
        var specialWeightSum = 0.0
        config.specialtySubjects.forEachIndexed { i, spec ->
            val score = readValue(finalInputs[generalCount + i])
            specialSum += score * spec.weight
            specialWeightSum += spec.weight
        }
        // A weighted mean scaled to a percentage. In the math field, scores of 20 (×12), 10 (×9)
        // and 10 (×7) give 400 / 28 ≈ 14.29, which is about 71.4.
        val avgSpecial = if (specialWeightSum > 0) (specialSum / specialWeightSum / 20.0) * 100.0 else 0.0

        // فرمول تراز سوابق: ۵۵۰۰ + ( (تخصصی‌ها)×۶/۹ + (عمومی‌ها)×۳/۹ − ۷۰ ) × ۵۵
        val rawTaraz = 5500 + (avgSpecial * (6.0 / 9.0) + avgGeneral * (3.0 / 9.0) - 70.0) * 55.0
        finalTaraz = rawTaraz.roundToInt()

        binding.finalResultText.text = "تراز سوابق تحصیلی: ${toPersianDigits(finalTaraz.toString())}"
        binding.finalResultText.visibility = View.VISIBLE
        checkRankButtonEnabled()
    }

    // ─── مرحله ۲: محاسبه تراز آزمون سراسری ─────────────────────────────────
    private fun calcKonkurStep() {
        val config = fields.getValue(currentField)

        var sum = 0.0
        var weightSum = 0.0
        config.specialtySubjects.forEachIndexed { i, spec ->
            val score = readValue(konkurInputs[i])
            sum += score * spec.weight
            weightSum += spec.weight
        }
        // Unlike step one, this weighted mean is used as entered, with no /20 or ×100 scaling. A
        // mean of 50 gives 5500 + 3000 = 8500.
        val avgKonkur = if (weightSum > 0) sum / weightSum else 0.0
        val rawTaraz = 5500 + avgKonkur * 60.0
        konkurTaraz = rawTaraz.roundToInt()

        binding.konkurResultText.text = "تراز آزمون سراسری: ${toPersianDigits(konkurTaraz.toString())}"
        binding.konkurResultText.visibility = View.VISIBLE
        checkRankButtonEnabled()
    }

    private fun checkRankButtonEnabled() {
        // Called after each step, so the button unlocks only when whichever step runs second
        // completes.
        val ready = finalTaraz != null && konkurTaraz != null
        binding.calcRankButton.isEnabled = ready
        binding.calcRankButton.alpha = if (ready) 1.0f else 0.5f
    }

    // ─── مرحله ۳: محاسبه تراز نهایی و درصد / بازه رتبه ────────────────────
    private fun calcFinalRank() {
        // Guards against a call before both steps have run, although the disabled button normally
        // prevents this.
        val finalT = finalTaraz ?: return
        val konkurT = konkurTaraz ?: return
        val config = fields.getValue(currentField)

        // 60/40 blend. With finalT 5775 and konkurT 8500: 3465 + 3400 = 6865.
        val overall = finalT * 0.6 + konkurT * 0.4

        // تبدیل تراز نهایی به درصد کنکور با تابع سیگموید
        val percentile = 100.0 / (exp(-((overall - 5500.0) / 900.0)) + 1.0)
        // Bounds the percentile so the rank stays between 0.1% and 99.9% of the population.
        val clamped = clamp(percentile, 0.1, 99.9)

        // تبدیل درصد به رتبه‌ی برآوردی
        val exactRank = (config.population * (1.0 - (clamped / 100.0))).roundToInt().coerceAtLeast(1)

        // ایجاد بازه رتبه برآوردی (۶۰٪ و ۱۴۰٪ حد پایین/بالا)
        val lowerRank = (exactRank * 0.6).roundToInt().coerceAtLeast(1)
        // About 176400 for the example. No cap is applied here.
        val upperRank = (exactRank * 1.4).roundToInt()

        binding.rankRangeText.text = "${toPersianDigits(lowerRank.toString())} تا ${toPersianDigits(upperRank.toString())}"
        binding.rankSubText.text = "${getString(R.string.rank_estimate_result_prefix)} — ${fieldTitle(currentField)}"
        binding.rankResultBox.visibility = View.VISIBLE
    }

    /**
     * Any key other than experimental or math falls to the humanities title.
     */
    private fun fieldTitle(field: String): String = when (field) {
        "experimental" -> getString(R.string.rank_estimate_field_experimental)
        "math" -> getString(R.string.rank_estimate_field_math)
        else -> getString(R.string.rank_estimate_field_humanities)
    }

    /**
     * min caps v at maxV, then max raises it to minV. minV must be ≤ maxV for the result to lie in
     * range.
     */
    private fun clamp(v: Double, minV: Double, maxV: Double) = max(minV, min(maxV, v))

    private fun toPersianDigits(s: String): String {
        val map = mapOf(
            '0' to '۰', '1' to '۱', '2' to '۲', '3' to '۳', '4' to '۴',
            '5' to '۵', '6' to '۶', '7' to '۷', '8' to '۸', '9' to '۹'
        )
        // Characters that are not ASCII digits, such as a minus sign, pass through unchanged.
        return s.map { map[it] ?: it }.joinToString("")
    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
