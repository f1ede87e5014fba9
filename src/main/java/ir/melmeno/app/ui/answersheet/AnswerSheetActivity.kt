package ir.melmeno.app.ui.answersheet

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAnswersheetBinding
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.json
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.model.SendTelegramRequest
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.exam.scoreTiles
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.util.Jalali
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * پاسخ‌برگ: مشخصات ← واردکردنِ پاسخ‌ها ← کلید ← نتیجه. نمره با قاعدهٔ کنکور (هر سه غلط یک درست
 * را خنثی می‌کند): درصد = (۳·درست − غلط) / (۳·کل) × ۱۰۰؛ درصدِ خام = درست / کل × ۱۰۰.
 */
class AnswerSheetActivity : GlassActivity() {

    private lateinit var binding: ActivityAnswersheetBinding
    private lateinit var extras: AnswerSheetExtras

    private var examName = ""
    private var sheetNumber = ""
    private var start = 1
    private var end = 1
    private val total get() = end - start + 1
    private val answers = mutableMapOf<Int, Int>()
    private val key = mutableMapOf<Int, Int>()
    private var sheet: AnswerSheetExtras.Sheet? = null
    private var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnswersheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        extras = AnswerSheetExtras(this, lifecycleScope)
        extras.load()
        extras.attachSetup(binding.setupContainer.getChildAt(0) as LinearLayout, binding.setupErrorText)

        binding.startButton.setOnClickListener { startEntry() }
        binding.entryFinishButton.setOnClickListener { finishEntry() }
        binding.correctionCalcButton.setOnClickListener { calculate() }
        binding.sheetNewButton.setOnClickListener { newSheet() }
        binding.sheetBackButton.setOnClickListener { finish() }
        binding.downloadPdfButton.setOnClickListener { downloadPdf() }
        binding.sendTelegramButton.setOnClickListener { sendTelegram() }
        show(binding.setupContainer)
    }

    private fun show(v: View) {
        listOf(binding.setupContainer, binding.entryContainer, binding.correctionContainer, binding.resultContainer)
            .forEach { it.visibility = if (it === v) View.VISIBLE else View.GONE }
    }

    // ── مرحلهٔ ۱: مشخصات ──
    private fun startEntry() {
        val name = binding.examNameInput.text.toString().trim()
        val number = binding.sheetNumberInput.text.toString().trim()
        val s = binding.startNumberInput.text.toString().trim().toIntOrNull()
        val e = binding.endNumberInput.text.toString().trim().toIntOrNull()
        if (name.isEmpty() || number.isEmpty() || s == null || e == null || s < 1 || e < s) {
            binding.setupErrorText.visibility = View.VISIBLE
            return
        }
        binding.setupErrorText.visibility = View.GONE
        examName = name; sheetNumber = number; start = s; end = e
        answers.clear(); key.clear(); sheet = null
        show(binding.entryContainer)
        drawRows(binding.entryQuestionsContainer, answers, true)
        updateProgress()
        extras.onEntryStart(total, binding.entryContainer) { finishEntry() }
    }

    private fun updateProgress() {
        binding.entryProgressText.text = "${fa(answers.size)} از ${fa(total)} سؤال پاسخ داده شد"
    }

    /** یک سطر برای هر سؤال با چهار گزینه؛ لمسِ دوبارهٔ گزینهٔ انتخاب‌شده پاکش می‌کند. */
    private fun drawRows(box: LinearLayout, map: MutableMap<Int, Int>, entry: Boolean) {
        box.removeAllViews()
        for (n in start..end) {
            val row = hbox(this).apply { setPadding(0, dp(this@AnswerSheetActivity, 3), 0, dp(this@AnswerSheetActivity, 3)) }
            row.addView(text(this, fa(n), 13f, R.color.colorTextSecondary, true).apply {
                layoutParams = LinearLayout.LayoutParams(dp(this@AnswerSheetActivity, 40), -2); gravity = Gravity.CENTER
            })
            val bubbles = mutableListOf<TextView>()
            fun paint() = bubbles.forEachIndexed { i, b ->
                val on = map[n] == i + 1
                b.setBackgroundResource(if (on) R.drawable.bg_option_selected else R.drawable.bg_option_default)
                b.setTextColor(getColor(if (on) R.color.colorPrimary else R.color.colorTextPrimary))
            }
            for (o in 1..4) {
                val b = text(this, fa(o), 14f, bold = true).apply {
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(0, dp(this@AnswerSheetActivity, 34), 1f).apply { marginEnd = dp(this@AnswerSheetActivity, 6) }
                    setOnClickListener {
                        if (map[n] == o) map.remove(n) else map[n] = o
                        paint(); if (entry) updateProgress()
                    }
                }
                bubbles.add(b); row.addView(b)
            }
            paint()
            if (entry) row.addView(extras.doubtToggle(n))
            box.addView(row)
        }
    }

    // ── مرحلهٔ ۲: کلید ──
    private fun finishEntry() {
        extras.onEntryFinished()
        show(binding.correctionContainer)
        drawRows(binding.correctionQuestionsContainer, key, false)
    }

    // ── مرحلهٔ ۳: نتیجه ──
    private fun calculate() {
        var correct = 0; var wrong = 0
        for (n in start..end) {
            val a = answers[n] ?: continue
            val k = key[n] ?: continue
            if (a == k) correct++ else wrong++
        }
        val blank = total - correct - wrong
        // Konkur negative marking: three wrong answers cancel one correct one.
        val percent = (3.0 * correct - wrong) / (3.0 * total) * 100
        val raw = correct.toDouble() / total * 100
        val sh = AnswerSheetExtras.Sheet(examName, total, start, end, answers.toMap(), key.toMap(),
            correct, wrong, blank, percent, raw, extras.durationSeconds)
        sheet = sh
        date = Jalali.fmt(Jalali.today())

        show(binding.resultContainer)
        binding.sheetPercentText.text = "${faNum(percent)}٪"
        binding.sheetRawPercentText.text = "درصدِ خام (بدون نمرهٔ منفی): ${faNum(raw)}٪"
        scoreTiles(binding.sheetStatsGrid, correct, wrong, blank, total)
        extras.attachResult(binding.resultContainer.getChildAt(0) as LinearLayout, binding.sheetSaveStatusText, sh)
        submit(sh)
    }

    private fun pct(v: Double) = String.format(Locale.US, "%.2f", v)

    private fun submit(sh: AnswerSheetExtras.Sheet) {
        binding.sheetSaveStatusText.text = "در حال ذخیره…"
        val base: JsonObject = json(
            "examName" to sh.examName, "sheetNumber" to sheetNumber, "totalQuestions" to sh.total,
            "startNumber" to sh.start, "endNumber" to sh.end,
            "answers" to sh.answers.entries.associate { it.key.toString() to it.value.toString() },
            "correctAnswers" to sh.key.entries.associate { it.key.toString() to it.value.toString() },
            "correct" to sh.correct, "wrong" to sh.wrong, "blank" to sh.blank,
            "percent" to pct(sh.percent), "rawPercent" to pct(sh.raw), "date" to date,
        )
        lifecycleScope.launch {
            val r = Api.post(this@AnswerSheetActivity, "api/answersheet/submit", extras.submitBody(base))
            if (r.ok) {
                binding.sheetSaveStatusText.text = "✅ ${r.obj.str("message").ifBlank { "پاسخ‌برگ ذخیره شد" }}"
                extras.onSaved(r.obj.obj("sheet").str("_id").ifBlank { null })
            } else binding.sheetSaveStatusText.text = "⚠️ ${r.message.orEmpty()}"
        }
    }

    private fun newSheet() {
        extras.reset()
        answers.clear(); key.clear(); sheet = null
        binding.entryQuestionsContainer.removeAllViews()
        binding.correctionQuestionsContainer.removeAllViews()
        show(binding.setupContainer)
    }

    // ── PDF و تلگرام ──
    private suspend fun quote(): String = try {
        ApiClient.get(this).getNextMotivationalQuote().body()?.text.orEmpty()
    } catch (e: Exception) { "" }

    private fun downloadPdf() {
        if (sheet == null) return
        lifecycleScope.launch {
            try {
                val name = "answersheet-${examName.replace(Regex("[^\\p{L}\\p{N}]+"), "-")}-${System.currentTimeMillis()}.pdf"
                val q = quote()
                savePdfToDownloads(name, pdfBytesForDownload(q))
                toast("✅ PDF توی پوشهٔ Downloads ذخیره شد")
            } catch (e: Exception) {
                toast("ذخیرهٔ PDF انجام نشد")
            }
        }
    }

    private fun sendTelegram() {
        val sh = sheet ?: return
        lifecycleScope.launch {
            try {
                val pdf = Base64.encodeToString(pdfBytesForTelegram(quote()), Base64.NO_WRAP)
                val res = ApiClient.get(this@AnswerSheetActivity).sendSheetToTelegram(SendTelegramRequest(
                    sh.examName, sheetNumber, date, sh.total, sh.correct, sh.wrong, sh.blank,
                    pct(sh.percent), pct(sh.raw), pdf))
                toast(if (res.isSuccessful) res.body()?.message ?: "✅ ارسال شد" else getString(R.string.admin_error_generic))
            } catch (e: Exception) {
                toast(getString(R.string.login_error_network))
            }
        }
    }

    /** یک PDF واقعی (A4) از پاسخ‌برگ: مشخصات، نمره، پاسخ و کلیدِ هر سؤال و در پایان جملهٔ انگیزشی. */
    suspend fun generatePdfBytes(quote: String): ByteArray {
        val sh = sheet ?: return ByteArray(0)
        val bold = try { resources.getFont(R.font.vazirmatn_bold) } catch (e: Exception) { Typeface.DEFAULT_BOLD }
        val reg = try { resources.getFont(R.font.vazirmatn_regular) } catch (e: Exception) { Typeface.DEFAULT }
        return withContext(Dispatchers.Default) {
            val w = 595; val h = 842; val m = 40f
            val doc = PdfDocument()
            fun paint(size: Float, tf: Typeface, color: Int = Color.BLACK, align: Paint.Align = Paint.Align.RIGHT) =
                Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; typeface = tf; this.color = color; textAlign = align }
            var pageNo = 0
            var page = doc.startPage(PdfDocument.PageInfo.Builder(w, h, ++pageNo).create())
            var c = page.canvas
            var y = m + 10
            c.drawText(sh.examName, w - m, y, paint(18f, bold)); y += 24
            c.drawText("دفترچهٔ ${fa(sheetNumber)} · سؤال ${fa(sh.start)} تا ${fa(sh.end)} · ${fa(date)}", w - m, y, paint(11f, reg, Color.DKGRAY)); y += 26
            c.drawText("درصد: ${faNum(sh.percent)}٪   ·   درصدِ خام: ${faNum(sh.raw)}٪", w - m, y, paint(14f, bold, 0xFF6D28D9.toInt())); y += 20
            c.drawText("درست ${fa(sh.correct)} · غلط ${fa(sh.wrong)} · نزده ${fa(sh.blank)} · کل ${fa(sh.total)}", w - m, y, paint(11f, reg)); y += 24
            val line = Paint().apply { color = Color.LTGRAY; strokeWidth = 1f }
            c.drawLine(m, y, w - m, y, line); y += 18

            // Four columns of "n: answer / key" rows, right to left.
            val cols = 4; val colW = (w - 2 * m) / cols; val rowH = 16f
            val green = 0xFF15803D.toInt(); val red = 0xFFDC2626.toInt()
            var i = 0
            for (n in sh.start..sh.end) {
                if (i > 0 && i % cols == 0) y += rowH
                if (y > h - m - 40) {
                    doc.finishPage(page)
                    page = doc.startPage(PdfDocument.PageInfo.Builder(w, h, ++pageNo).create())
                    c = page.canvas; y = m + 10
                }
                val a = sh.answers[n]; val k = sh.key[n]
                val mark = when { a == null -> "—"; k == null -> ""; a == k -> "✓"; else -> "✗" }
                val color = when (mark) { "✓" -> green; "✗" -> red; else -> Color.GRAY }
                val x = w - m - colW * (i % cols)
                c.drawText("${fa(n)}:  ${a?.let { fa(it) } ?: "-"} / ${k?.let { fa(it) } ?: "-"}  $mark", x, y, paint(10.5f, reg, color))
                i++
            }
            y += 30
            if (quote.isNotBlank()) {
                if (y > h - m - 30) {
                    doc.finishPage(page)
                    page = doc.startPage(PdfDocument.PageInfo.Builder(w, h, ++pageNo).create())
                    c = page.canvas; y = m + 10
                }
                c.drawLine(m, y - 14, w - m, y - 14, line)
                c.drawText("💡 $quote".take(110), w / 2f, y + 4, paint(11f, bold, Color.DKGRAY, Paint.Align.CENTER))
            }
            doc.finishPage(page)
            val out = ByteArrayOutputStream()
            doc.writeTo(out); doc.close()
            out.toByteArray()
        }
    }
}
