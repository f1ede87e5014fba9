/*
 * Fetches the advisor's students from the server and shows each one as a card built in code, with
 * a plan line coloured by the days left on the plan. onCreate sets up the binding, links
 * pull-to-refresh to loadStudents and runs one load straight away. loadStudents runs the request
 * in a coroutine on lifecycleScope and passes a successful result to renderList. renderList
 * rebuilds the container from buildCard, which uses planStatus for the coloured line and dp for
 * pixel sizes. The binding is shared by every method, so it must be set before any load starts.
 */
package ir.melmeno.app.ui.advisor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorStudentsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.AdvisorStudentSummary
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

/**
 * Advisor student list in card form with
 * plan-expiry colour coding (≤5d red, ≤10d orange, else green).
 */
class AdvisorStudentsActivity : GlassActivity() {

    /**
     * Assigned in onCreate before loadStudents runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAdvisorStudentsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorStudentsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener { loadStudents() }
        // First load; later reloads come only from the swipe gesture.
        loadStudents()
    }

    private fun loadStudents() {
        // Set by hand so the first, non-gesture load also shows the spinner.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdvisorStudentsActivity)
                val resp = api.getAdvisorStudents()
                if (resp.isSuccessful) {
                    // A successful response with a null body renders as an empty list, which shows
                    // the empty-state text.
                    renderList(resp.body().orEmpty())
                } else {
                    Toast.makeText(this@AdvisorStudentsActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any thrown exception, such as a failed connection, lands here; the cards already
                // shown stay on screen.
                Toast.makeText(this@AdvisorStudentsActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                // Hides the spinner after success, an error response or an exception.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(students: List<AdvisorStudentSummary>) {
        binding.emptyStateText.visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
        // Clearing first stops repeated refreshes from stacking duplicate cards.
        binding.itemsContainer.removeAllViews()

        for (s in students) {
            binding.itemsContainer.addView(buildCard(s))
        }
    }

    private fun buildCard(s: AdvisorStudentSummary): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(10)
            }
        }

        // Name
        card.addView(TextView(this).apply {
            text = s.name ?: "—"
            setTextColor(ContextCompat.getColor(this@AdvisorStudentsActivity, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })

        // Phone + grade + field
        val meta = listOfNotNull(s.phone, s.grade?.takeIf { it.isNotBlank() }, s.field?.takeIf { it.isNotBlank() })
        card.addView(TextView(this).apply {
            // The phone is kept even when blank, but a blank grade or field is dropped; a phone, a
            // null grade and a field give two parts joined by one separator.
            text = meta.joinToString("  •  ")
            setTextColor(ContextCompat.getColor(this@AdvisorStudentsActivity, R.color.colorTextMuted))
            textSize = 11.5f
            setPadding(0, dp(4), 0, 0)
        })

        // Plan status
        val (planLine, color) = planStatus(s)
        card.addView(TextView(this).apply {
            text = planLine
            setTextColor(ContextCompat.getColor(this@AdvisorStudentsActivity, color))
            textSize = 11.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(0, dp(8), 0, 0)
        })

        return card
    }

    private fun planStatus(s: AdvisorStudentSummary): Pair<String, Int> {
        val plan = s.currentPlan
        val start = plan?.startDate
        val months = plan?.months
        // A missing plan, start date or month count gives the muted "none" line.
        if (plan == null || start.isNullOrBlank() || months == null) {
            return getString(R.string.advisor_plan_none) to R.color.colorTextMuted
        }
        return try {
            // Accepts only this exact pattern with milliseconds and a literal Z, read as UTC; any
            // other form throws ParseException, and the catch below turns that into the "none"
            // line.
            val iso = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
                .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            val startMs = iso.parse(start)?.time ?: return getString(R.string.advisor_plan_none) to R.color.colorTextMuted

            // Adds whole calendar months in the default time zone, so Jan 31 plus one month clamps
            // to the last day of February.
            val endMs = java.util.Calendar.getInstance().apply {
                time = java.util.Date(startMs)
                add(java.util.Calendar.MONTH, months)
            }.timeInMillis

            // Integer division rounds down, so 5.9 days becomes 5; a plan that has already ended
            // clamps to 0.
            val daysLeft = ((endMs - System.currentTimeMillis()) / 86_400_000L).coerceAtLeast(0L)

            // 0 to 5 days is red, 6 to 10 is orange, and 11 or more is green.
            val (emoji, color) = when {
                daysLeft <= 5  -> "⚠️" to R.color.colorRed
                daysLeft <= 10 -> "🔶" to R.color.colorOrange
                else           -> "✅" to R.color.colorGreen
            }
            "$emoji ${plan.planName ?: ""} — ${toPersianDigits(daysLeft.toInt())} ${getString(R.string.advisor_plan_days_suffix)}" to color
        } catch (e: Exception) {
            getString(R.string.advisor_plan_none) to R.color.colorTextMuted
        }
    }

    private fun toPersianDigits(n: Int): String {
        val digits = "۰۱۲۳۴۵۶۷۸۹"
        // Each ASCII digit indexes the Persian digit string by its offset from '0', so 12 becomes
        // "۱۲".
        return n.toString().map { if (it.isDigit()) digits[it - '0'] else it }.joinToString("")
    }

    /**
     * Scales by screen density and truncates, so 14 at density 2.75 gives 38 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
