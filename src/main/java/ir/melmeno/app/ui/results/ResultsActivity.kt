/*
 * Shows the user's two result lists: submitted answer sheets, each with a delete action, and
 * online exam attempts. Each load fetches sheets, then attempts, then the exam catalogue (used
 * only to name attempts), and rebuilds both containers from scratch. The new-sheet button opens
 * AnswerSheetActivity, and onResume reloads, so the lists are fresh when the user comes back.
 * Deleting asks first, calls the server, then reloads whatever the outcome.
 */
package ir.melmeno.app.ui.results

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityResultsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.AnswerSheetSummary
import ir.melmeno.app.network.model.ExamAttempt
import ir.melmeno.app.network.model.asPercentDouble
import ir.melmeno.app.ui.answersheet.AnswerSheetActivity
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** کارنامه‌ها: پاسخ‌برگ‌های ثبت‌شده (با حذف) و تلاش‌های آزمونِ آنلاین. */
class ResultsActivity : GlassActivity() {

    private lateinit var binding: ActivityResultsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.newSheetButton.setOnClickListener { startActivity(Intent(this, AnswerSheetActivity::class.java)) }
        binding.swipeRefresh.setOnRefreshListener { load() }
    }

    /**
     * This also runs right after onCreate, so the first load happens here; onCreate never calls
     * load itself.
     */
    override fun onResume() {
        super.onResume()
        // Reloads after a new sheet is saved in AnswerSheetActivity.
        load()
    }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@ResultsActivity)
                // A non-success response renders as an empty list. A thrown exception jumps to the
                // catch and leaves the previous cards on screen.
                val sheets = api.getMySheets()
                renderSheets(if (sheets.isSuccessful) sheets.body().orEmpty() else emptyList())
                // Sheets are already drawn at this point, so if this call throws, the new sheets
                // stay next to the previous attempt cards.
                val attempts = api.getMyExamAttempts()
                // This maps exam id to title. runCatching turns a thrown error into an empty map,
                // so attempts still render, only with the fallback name. With duplicate ids,
                // associate keeps the last title.
                val titles = runCatching { api.getExams().body().orEmpty().associate { it._id to it.title.orEmpty() } }.getOrDefault(emptyMap())
                renderAttempts(if (attempts.isSuccessful) attempts.body().orEmpty() else emptyList(), titles)
            } catch (e: Exception) {
                Toast.makeText(this@ResultsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                // In finally, so the pull-to-refresh spinner stops after success, error or
                // cancellation.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * removeAllViews first keeps repeated loads from stacking duplicate cards. The percent fields
     * arrive as strings: "87.5" shows as 87.5, while null or unparsable text shows 0.
     */
    private fun renderSheets(list: List<AnswerSheetSummary>) {
        val box = binding.sheetsContainer
        box.removeAllViews()
        binding.sheetsEmptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        for (s in list) {
            val c = card(this)
            val head = hbox(this)
            head.addView(title(this, s.examName.orEmpty(), 15f).apply { layoutParams = lp(0, -2, 1f) })
            head.addView(text(this, "${faNum(s.percent?.toDoubleOrNull() ?: 0.0)}٪", 16f, R.color.colorPrimary, true))
            c.addView(head)
            // createdAt is preferred over date; with neither, the date part is left empty.
            c.addView(muted(this, "دفترچهٔ ${fa(s.sheetNumber.orEmpty())} · سؤال ${fa(s.startNumber ?: 0)} تا ${fa(s.endNumber ?: 0)} · ${(s.createdAt ?: s.date)?.let { faDate(it) }.orEmpty()}", 12f))
            val row = hbox(this)
            row.addView(text(this, "✅ ${fa(s.correct ?: 0)}   ❌ ${fa(s.wrong ?: 0)}   ⚪ ${fa(s.blank ?: 0)}   · خام ${faNum(s.rawPercent?.toDoubleOrNull() ?: 0.0)}٪", 12.5f).apply { layoutParams = lp(0, -2, 1f) })
            // The chip captures this sheet, so the dialog text and the delete call both use it.
            row.addView(chip(this, "🗑") { confirmDelete(s) })
            c.addView(row)
            box.addView(c)
        }
    }

    /**
     * Nothing is sent unless the positive button is pressed; the negative button only closes the
     * dialog.
     */
    private fun confirmDelete(s: AnswerSheetSummary) {
        AlertDialog.Builder(this)
            .setMessage("پاسخ‌برگِ «${s.examName.orEmpty()}» حذف شود؟")
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ ->
                lifecycleScope.launch {
                    try {
                        val res = ApiClient.get(this@ResultsActivity).deleteSheet(s._id)
                        if (!res.isSuccessful) Toast.makeText(this@ResultsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@ResultsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
                    }
                    // This reloads after success, an error response or a caught exception alike,
                    // so the list ends up matching the server.
                    load()
                }
            }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    /**
     * The heading uses the title looked up by examId, or a default label when the id has no entry
     * or its title is blank. It is followed by attemptNumber, which defaults to 1.
     */
    private fun renderAttempts(list: List<ExamAttempt>, titles: Map<String, String>) {
        val box = binding.examAttemptsContainer
        box.removeAllViews()
        binding.examsEmptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        for (a in list) {
            val c = card(this)
            val head = hbox(this)
            val name = titles[a.examId].orEmpty().ifBlank { "آزمون" }
            head.addView(title(this, "$name · بار ${fa(a.attemptNumber ?: 1)}", 15f).apply { layoutParams = lp(0, -2, 1f) })
            head.addView(text(this, "${faNum(a.percent.asPercentDouble())}٪", 16f, R.color.colorPrimary, true))
            c.addView(head)
            c.addView(muted(this, "✅ ${fa(a.correct ?: 0)}   ❌ ${fa(a.wrong ?: 0)}   ⚪ ${fa(a.blank ?: 0)} · ${a.completedAt?.let { faDate(it) }.orEmpty()}", 12f))
            // The advisor's analysis is added only when it is non-null and not blank.
            a.advisorAnalysis?.takeIf { it.isNotBlank() }?.let {
                c.addView(vbox(this).apply { addView(text(this@ResultsActivity, "💬 تحلیلِ مشاور: $it", 12.5f, R.color.colorTextSecondary)) })
            }
            box.addView(c)
        }
    }
}
