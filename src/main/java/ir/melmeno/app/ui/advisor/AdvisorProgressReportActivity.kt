/*
 * Lists the advisor's schedules as tappable cards, each showing the student's first name, a
 * field/grade/start line and a rating, and opens a detail screen for the tapped schedule.
 * loadPlans fetches the list on create, on every resume and on pull-to-refresh. On success
 * renderList clears the container and adds one card per schedule from buildCard. On failure only a
 * toast appears and the previous cards stay on screen.
 */
package ir.melmeno.app.ui.advisor

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorProgressListBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.ScheduleSummary
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

class AdvisorProgressReportActivity : GlassActivity() {

    private lateinit var binding: ActivityAdvisorProgressListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorProgressListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.swipeRefresh.setOnRefreshListener { loadPlans() }
        loadPlans()
    }

    override fun onResume() {
        super.onResume()
        // Refresh the list each time the screen comes back to the foreground.
        loadPlans()
    }

    private fun loadPlans() {
        // The spinner is set before launching and cleared in finally, so it stops whether the
        // request succeeds, returns an HTTP error or throws.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@AdvisorProgressReportActivity).getSchedules()
                if (resp.isSuccessful) {
                    // A null body is rendered as an empty list, which shows the empty-state text
                    // and no cards.
                    renderList(resp.body() ?: emptyList())
                } else {
                    Toast.makeText(this@AdvisorProgressReportActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorProgressReportActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(plans: List<ScheduleSummary>) {
        binding.emptyStateText.visibility = if (plans.isEmpty()) View.VISIBLE else View.GONE
        // Clearing before adding keeps the frequent reloads from stacking duplicate cards.
        binding.itemsContainer.removeAllViews()
        for (p in plans) {
            binding.itemsContainer.addView(buildCard(p))
        }
    }

    private fun buildCard(p: ScheduleSummary): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
            isClickable = true
            isFocusable = true
            setOnClickListener {
                val i = Intent(this@AdvisorProgressReportActivity, AdvisorProgressReportDetailActivity::class.java)
                // The literal key equals the string in AdvisorPlanEditor.EXTRA_SCHEDULE_ID. The
                // lambda captures this card's own schedule, so each card opens its own id.
                i.putExtra("schedule_id", p._id)
                startActivity(i)
            }
        }
        // Line 1: student first name.
        card.addView(TextView(this).apply {
            // A missing name falls back to a dash so the card keeps its first line.
            text = p.student_first_name ?: "—"
            setTextColor(ContextCompat.getColor(this@AdvisorProgressReportActivity, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, Typeface.BOLD)
        })
        // Line 2: field • grade • start_date
        val line2 = listOfNotNull(p.field, p.grade, p.start_date?.take(10)).joinToString("  •  ")
        card.addView(TextView(this).apply {
            text = line2
            setTextColor(ContextCompat.getColor(this@AdvisorProgressReportActivity, R.color.colorTextMuted))
            textSize = 11.5f
            setPadding(0, dp(4), 0, 0)
        })
        // Line 3: rating stars or "not graded yet"
        val rating = p.advisorRating ?: 0
        card.addView(TextView(this).apply {
            text = if (rating > 0) "⭐".repeat(rating) + "☆".repeat(5 - rating)
                else getString(R.string.advisor_progress_not_graded)
            setTextColor(
                ContextCompat.getColor(
                    this@AdvisorProgressReportActivity,
                    if (rating > 0) R.color.colorOrange else R.color.colorTextMuted
                )
            )
            textSize = 12f
            setPadding(0, dp(6), 0, 0)
        })
        return card
    }

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
