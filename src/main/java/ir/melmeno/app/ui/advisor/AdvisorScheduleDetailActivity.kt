/*
 * Shows one saved schedule read-only and lets the advisor delete it. onCreate reads the schedule
 * id, finishing at once if it is absent, wires the delete button and pull-to-refresh, then loads.
 * loadDetail fetches through ApiClient and hands the body to render, which clears daysContainer
 * and adds, for each day, a header plus either a free-day label or one card per part.
 * deleteSchedule runs only after the dialog's yes button and closes the screen on success.
 */
package ir.melmeno.app.ui.advisor

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorScheduleDetailBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.ScheduleDay
import ir.melmeno.app.network.model.ScheduleDetail
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

/**
 * Advisor schedule detail — shows a saved schedule as a day-grouped,
 * read-only list with a delete button.
 */
class AdvisorScheduleDetailActivity : GlassActivity() {

    /**
     * Inflated in onCreate before any other member touches it.
     */
    private lateinit var binding: ActivityAdvisorScheduleDetailBinding
    /**
     * Set once in onCreate; both the load and the delete request use it.
     */
    private lateinit var scheduleId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorScheduleDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With no id the activity finishes and returns before any listener or load is set up, so
        // scheduleId is never read uninitialised.
        scheduleId = intent.getStringExtra(EXTRA_SCHEDULE_ID) ?: run { finish(); return }

        binding.deleteButton.setOnClickListener { confirmDelete() }

        // Pull-to-refresh reruns the full load and redraw.
        binding.swipeRefresh.setOnRefreshListener { loadDetail() }

        loadDetail()
    }

    // ── Network ──────────────────────────────────────────────────────────────

    private fun loadDetail() {
        // The refresh spinner also serves as the loading indicator for the first load; the finally
        // block below clears it.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdvisorScheduleDetailActivity)
                val resp = api.getScheduleDetail(scheduleId)
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // A successful response with an empty body renders nothing and shows no toast;
                    // the finally block still stops the spinner.
                    if (body == null) return@launch
                    render(body)
                } else {
                    // A non-success status leaves any earlier content on screen and only shows a
                    // generic error.
                    Toast.makeText(this@AdvisorScheduleDetailActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any exception thrown during the request shows the network error message.
                Toast.makeText(this@AdvisorScheduleDetailActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on every path, including the early return above.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    // ── Render ───────────────────────────────────────────────────────────────

    private fun render(detail: ScheduleDetail) {
        // A null name shows a dash.
        binding.titleText.text = detail.student_first_name ?: "—"
        val days = detail.days ?: emptyList()
        // The empty state appears only when there are no days at all; days without parts still get
        // their headers.
        binding.emptyStateText.visibility = if (days.isEmpty()) View.VISIBLE else View.GONE
        // Cleared first, so a refresh does not duplicate the list.
        binding.daysContainer.removeAllViews()
        for (day in days) {
            renderDay(day)
        }
    }

    private fun renderDay(day: ScheduleDay) {
        val parts = day.parts ?: emptyList()
        // Keeps the activity reachable inside the apply blocks below, where `this` is the new
        // view.
        val ctx = this

        // Date header: day name and date
        binding.daysContainer.addView(TextView(ctx).apply {
            // A null day name or date becomes an empty string, not "null".
            text = (day.day_name ?: "") + "  " + (day.date ?: "")
            setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryLight))
            textSize = 13.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(0, dp(14), 0, dp(8))
        })

        if (parts.isEmpty()) {
            // Empty (free) day
            binding.daysContainer.addView(TextView(ctx).apply {
                text = "— ${getString(R.string.advisor_schedule_free_day)} —"
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                textSize = 12f
                setPadding(0, 0, 0, dp(6))
            })
            // A free day gets its label and no part cards.
            return
        }

        for (part in parts) {
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.bg_card)
                setPadding(dp(14), dp(12), dp(14), dp(12))
                // Each card fills the width and keeps a gap below it.
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.bottomMargin = dp(8)
                layoutParams = lp
            }

            // Subject line
            card.addView(TextView(ctx).apply {
                // A null or blank subject shows a dash.
                text = part.subject?.takeIf { it.isNotBlank() } ?: "—"
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
                textSize = 13f
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            })

            // Time line
            val t0 = part.start_time ?: ""
            val t1 = part.end_time ?: ""
            // The line is shown when either end is set; a start of "08:00" with no end shows
            // "08:00 - ".
            if (t0.isNotBlank() || t1.isNotBlank()) {
                card.addView(TextView(ctx).apply {
                    text = "$t0 - $t1"
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                    textSize = 11.5f
                    // Forces left-to-right, so "08:00 - 09:30" keeps its order inside a
                    // right-to-left layout.
                    textDirection = View.TEXT_DIRECTION_LTR
                    setPadding(0, dp(4), 0, 0)
                })
            }

            // Description
            part.description?.takeIf { it.isNotBlank() }?.let { desc ->
                card.addView(TextView(ctx).apply {
                    text = desc
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
                    textSize = 11.5f
                    setPadding(0, dp(4), 0, 0)
                })
            }

            // Cards are added in the order of the parts list.
            binding.daysContainer.addView(card)
        }
    }

    // ── Delete ───────────────────────────────────────────────────────────────

    private fun confirmDelete() {
        // Deletion happens only through the positive button; the negative button just dismisses
        // the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.advisor_schedule_delete_button))
            .setMessage(getString(R.string.advisor_schedule_delete_confirm))
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> deleteSchedule() }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun deleteSchedule() {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdvisorScheduleDetailActivity)
                // No spinner is shown during deletion; only the toasts report the outcome.
                val resp = api.deleteSchedule(scheduleId)
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // The server's message is preferred, with the local success text as the
                    // fallback.
                    val msg = body?.message ?: getString(R.string.advisor_schedule_delete_success)
                    Toast.makeText(this@AdvisorScheduleDetailActivity, msg, Toast.LENGTH_SHORT).show()
                    // The screen closes only after a successful delete.
                    finish()
                } else {
                    // On failure the screen stays open, so the user can try again.
                    Toast.makeText(this@AdvisorScheduleDetailActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorScheduleDetailActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        // Key under which callers must put the schedule id; without it, onCreate closes the
        // screen.
        const val EXTRA_SCHEDULE_ID = "schedule_id"
    }
}
