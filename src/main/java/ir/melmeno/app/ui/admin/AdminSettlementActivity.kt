/*
 * Shows the admin a list of settlement summaries fetched from the API and lets them generate a new
 * one for a chosen year and month. onCreate wires pull-to-refresh and the generate button.
 * loadSettlements fetches the list and renderList rebuilds the cards, and each card opens the
 * detail screen with its id. showGenerateDialog collects the year and month and hands them to
 * generate. If generate gets a 409 conflict, it asks whether to retry with force set, and after
 * any success it reloads the list.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminSettlementBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.network.model.GenerateSettlementRequest
import ir.melmeno.app.network.model.SettlementSummary
import ir.melmeno.app.ui.base.GlassActivity
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * List of monthly settlements. Admin can generate a settlement for a
 * Jalali year/month or tap an existing one to open its details.
 */
class AdminSettlementActivity : GlassActivity() {

    private lateinit var binding: ActivityAdminSettlementBinding

    /**
     * Month names in calendar order; a name's index plus one is the month number sent to the
     * server, so index 0 becomes month 1 and index 11 becomes month 12.
     */
    private val jalaliMonths = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر",
        "مرداد", "شهریور", "مهر", "آبان",
        "آذر", "دی", "بهمن", "اسفند"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSettlementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener { loadSettlements() }
        binding.generateButton.setOnClickListener { showGenerateDialog() }
        // onResume also runs right after onCreate on first start, so the list is requested twice
        // then.
        loadSettlements()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list after returning from the detail screen.
        loadSettlements()
    }

    private fun loadSettlements() {
        // The refresh indicator is set before the coroutine starts; the finally block clears it
        // whether the request succeeds, returns an error code or throws.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSettlementActivity)
                val response = api.getSettlements()
                if (response.isSuccessful) {
                    // A null body is treated as an empty list, so renderList shows the empty-state
                    // text.
                    renderList(response.body().orEmpty())
                } else {
                    Toast.makeText(
                        this@AdminSettlementActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Every exception lands here, including body parsing failures, and is reported
                // with the network error message.
                Toast.makeText(
                    this@AdminSettlementActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT
                ).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(items: List<SettlementSummary>) {
        // Old cards are removed first so that repeated loads do not stack duplicates.
        binding.settlementsContainer.removeAllViews()
        binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        for (item in items) {
            binding.settlementsContainer.addView(buildSettlementCard(item))
        }
    }

    private fun buildSettlementCard(s: SettlementSummary): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
            isClickable = true
            isFocusable = true
            setOnClickListener {
                val intent = Intent(this@AdminSettlementActivity, AdminSettlementDetailActivity::class.java)
                // The detail activity must read the id under this same "settlement_id" key.
                intent.putExtra("settlement_id", s._id)
                startActivity(intent)
            }
        }

        val label = TextView(this).apply {
            // A missing period label is shown as a dash, and any Latin digits in it become Persian
            // digits.
            text = (s.periodLabel ?: "—").toPersianDigits()
            setTextColor(ContextCompat.getColor(this@AdminSettlementActivity, R.color.colorTextPrimary))
            textSize = 14.5f
            setTypeface(typeface, Typeface.BOLD)
        }
        card.addView(label)

        val stats = TextView(this).apply {
            // Null totals are shown as zero because formatToman substitutes 0L.
            text = "${getString(R.string.settlement_stat_revenue)}: ${formatToman(s.totalRevenue)}" +
                "  •  ${getString(R.string.settlement_stat_advisor)}: ${formatToman(s.totalAdvisorPayout)}"
            setTextColor(ContextCompat.getColor(this@AdminSettlementActivity, R.color.colorTextMuted))
            textSize = 11.5f
            setPadding(0, dp(4), 0, 0)
        }
        card.addView(stats)
        return card
    }

    private fun showGenerateDialog() {
        val currentJalaliYear = currentJalaliYearGuess()

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(20), dp(18), dp(20), dp(6))
        }

        val title = TextView(this).apply {
            text = getString(R.string.settlement_generate_button)
            setTextColor(ContextCompat.getColor(this@AdminSettlementActivity, R.color.colorTextPrimary))
            textSize = 15f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, dp(14))
        }
        container.addView(title)

        TextView(this).apply {
            text = getString(R.string.settlement_year_label)
            setTextColor(ContextCompat.getColor(this@AdminSettlementActivity, R.color.colorTextSecondary))
            textSize = 12f
            setPadding(0, 0, 0, dp(4))
        }.also { container.addView(it) }

        // Builds three choices centred on the guessed year; for a guess of 1403 the list is 1402,
        // 1403, 1404.
        val yearValues = (currentJalaliYear - 1..currentJalaliYear + 1).toList()
        val yearSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@AdminSettlementActivity,
                android.R.layout.simple_spinner_dropdown_item,
                yearValues.map { it.toString().toPersianDigits() }
            )
            // Index 1 is the middle entry of yearValues, which is the guessed current year.
            setSelection(1) // default: current year
        }
        container.addView(yearSpinner)

        TextView(this).apply {
            text = getString(R.string.settlement_month_label)
            setTextColor(ContextCompat.getColor(this@AdminSettlementActivity, R.color.colorTextSecondary))
            textSize = 12f
            setPadding(0, dp(14), 0, dp(4))
        }.also { container.addView(it) }

        val monthSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@AdminSettlementActivity,
                android.R.layout.simple_spinner_dropdown_item,
                jalaliMonths
            )
        }
        container.addView(monthSpinner)

        AlertDialog.Builder(this)
            .setView(container)
            .setPositiveButton(getString(R.string.settlement_generate_confirm)) { _, _ ->
                val year = yearValues[yearSpinner.selectedItemPosition]
                // Spinner positions 0 to 11 map to months 1 to 12.
                val month = monthSpinner.selectedItemPosition + 1
                // The first attempt never forces; an existing settlement is handled by the 409
                // branch in generate.
                generate(year, month, force = false)
            }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun generate(year: Int, month: Int, force: Boolean) {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSettlementActivity)
                val response = api.generateSettlement(GenerateSettlementRequest(year, month, force))
                if (response.isSuccessful) {
                    Toast.makeText(
                        this@AdminSettlementActivity,
                        getString(R.string.settlement_generate_success), Toast.LENGTH_SHORT
                    ).show()
                    // Reloads so that the new settlement appears in the list.
                    loadSettlements()
                } else if (response.code() == 409) {
                    // Already exists — offer a force regenerate.
                    val msg = parseErrorMessage(response.errorBody()?.string())
                        ?: getString(R.string.settlement_already_exists)
                    // The message combines the server's error text, or a fallback string, with the
                    // force-regenerate question. Choosing yes calls generate again with force set
                    // to true. Declining leaves the existing settlement untouched.
                    AlertDialog.Builder(this@AdminSettlementActivity)
                        .setTitle(getString(R.string.settlement_generate_button))
                        .setMessage("$msg\n${getString(R.string.settlement_force_regenerate_confirm)}")
                        .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ ->
                            generate(year, month, force = true)
                        }
                        .setNegativeButton(getString(R.string.exam_confirm_no), null)
                        .show()
                } else {
                    Toast.makeText(
                        this@AdminSettlementActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AdminSettlementActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun parseErrorMessage(raw: String?): String? {
        // A null or blank body yields null, so the caller falls back to the
        // settlement_already_exists string.
        if (raw.isNullOrBlank()) return null
        return try {
            // JSON that does not parse is caught below and also yields null.
            Gson().fromJson(raw, ErrorResponse::class.java)?.message
        } catch (_: Exception) {
            null
        }
    }

    // Rough Jalali year, used to build the year choices.
    private fun currentJalaliYearGuess(): Int {
        val cal = Calendar.getInstance()
        // Subtracting 621 gives the Jalali year from about late March onward, for example 2024
        // gives 1403. Before Nowruz the true year is one lower, which still falls inside the
        // spinner's one-year-either-side range.
        return cal.get(Calendar.YEAR) - 621
    }

    private fun formatToman(amount: Long?): String {
        val value = amount ?: 0L
        // Locale.US fixes Latin digits and comma grouping before conversion, so 1500000 becomes
        // "1,500,000" and then Persian digits with the commas kept.
        return String.format(Locale.US, "%,d", value).toPersianDigits()
    }

    private fun String.toPersianDigits(): String {
        val latin = "0123456789"
        val persian = "۰۱۲۳۴۵۶۷۸۹"
        // Each character is checked on its own. A Latin digit is swapped for the Persian digit at
        // the same index, and all other characters pass through unchanged.
        return map { c -> if (c in latin) persian[latin.indexOf(c)] else c }.joinToString("")
    }

    /**
     * Converts dp to pixels using the screen density, truncating the fraction; at density 2.0,
     * dp(14) returns 28 and at 1.5, dp(10) returns 15.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
