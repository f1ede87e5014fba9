/*
 * Shows one settlement, fetched by the id passed in the launching intent, and lets an admin mark
 * an advisor's row as paid. onCreate reads the id, wires pull-to-refresh and calls loadDetail,
 * which fetches the detail on lifecycleScope and hands it to render. render rebuilds one card per
 * row with buildRowCard, and a card with unpaid payments gets a button that goes through
 * confirmMarkPaid to markPaid. A successful mark reloads the whole detail so the cards redraw.
 * settlementId is set once in onCreate and read by both network calls, and every number shown
 * passes through the Persian-digit helpers.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminSettlementDetailBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.MarkPaidRequest
import ir.melmeno.app.network.model.SettlementDetail
import ir.melmeno.app.network.model.SettlementRow
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * جزئیات یک تسویه: ردیف‌های هر مشاور به همراه مبالغ، و امکان ثبت پرداخت
 * برای ردیف‌هایی که پرداخت‌نشده دارند.
 */
class AdminSettlementDetailActivity : GlassActivity() {

    private lateinit var binding: ActivityAdminSettlementDetailBinding
    private lateinit var settlementId: String

    companion object {
        const val EXTRA_SETTLEMENT_ID = "settlement_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSettlementDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without the extra the activity finishes and returns before any listener or load is set
        // up, so settlementId is never read uninitialised.
        settlementId = intent.getStringExtra(EXTRA_SETTLEMENT_ID) ?: run {
            finish(); return
        }

        binding.swipeRefresh.setOnRefreshListener { loadDetail() }
        loadDetail()
    }

    private fun loadDetail() {
        // The spinner is switched on here, not only by the swipe gesture, so the first load and
        // the reload after a payment also show it; the finally block switches it off on every
        // path.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSettlementDetailActivity)
                val resp = api.getSettlementDetail(settlementId)
                if (resp.isSuccessful) {
                    // A successful response with a null body leaves the previously rendered
                    // content untouched.
                    resp.body()?.let { render(it) }
                } else {
                    Toast.makeText(this@AdminSettlementDetailActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Every exception, not only network failures, is reported with the network error
                // message.
                Toast.makeText(this@AdminSettlementDetailActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun render(detail: SettlementDetail) {
        // A missing period label is shown as a dash.
        binding.periodTitleText.text = (detail.periodLabel ?: "—").toPersianDigitsStr()
        binding.totalRevenueText.text = formatToman(detail.totalRevenue)
        binding.totalAdvisorText.text = formatToman(detail.totalAdvisorPayout)
        binding.totalInstituteText.text = formatToman(detail.totalInstituteShare)

        val rows = detail.rows ?: emptyList()
        binding.emptyStateText.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        // Old cards are cleared first so that each reload replaces the list instead of appending a
        // second copy.
        binding.rowsContainer.removeAllViews()
        for (row in rows) binding.rowsContainer.addView(buildRowCard(row))
    }

    private fun buildRowCard(row: SettlementRow): View {
        val context = this
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }

        card.addView(TextView(context).apply {
            text = row.advisorName ?: "—"
            setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
            textSize = 14.5f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })
        card.addView(TextView(context).apply {
            text = buildString {
                // Missing level, percent or payment count are shown as zero rather than hidden.
                append(getString(R.string.settlement_row_level)).append(' ').append((row.level ?: 0).toPersianDigits())
                append("  •  ").append((row.percent ?: 0).toPersianDigits()).append("٪")
                append("  •  ").append((row.paymentCount ?: 0).toPersianDigits()).append(' ').append(getString(R.string.settlement_row_payments))
            }
            setTextColor(ContextCompat.getColor(context, R.color.colorTextMuted))
            textSize = 11.5f
            setPadding(0, dp(4), 0, 0)
        })
        card.addView(TextView(context).apply {
            text = "${getString(R.string.settlement_stat_revenue)}: ${formatToman(row.totalRevenue)}  •  ${getString(R.string.settlement_stat_advisor)}: ${formatToman(row.totalAdvisorShare)}"
            setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary))
            textSize = 12f
            setPadding(0, dp(6), 0, 0)
        })

        // A payment counts as unpaid unless paid is exactly true, so null counts too; paid values
        // true, null and false give 2. A null payments list gives 0, and the row is then shown as
        // all paid.
        val unpaidCount = (row.payments ?: emptyList()).count { it.paid != true }
        if (unpaidCount > 0) {
            card.addView(TextView(context).apply {
                text = "${unpaidCount.toPersianDigits()} ${getString(R.string.settlement_row_unpaid)}"
                setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                textSize = 11.5f
                setPadding(0, dp(6), 0, 0)
            })
            card.addView(TextView(context).apply {
                text = getString(R.string.settlement_mark_paid)
                textSize = 12f
                setPadding(dp(12), dp(8), dp(12), dp(8))
                setTextColor(ContextCompat.getColor(context, R.color.colorGreen))
                background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(context, R.color.colorBgInput))
                    cornerRadius = dp(8).toFloat()
                    setStroke(dp(1), ContextCompat.getColor(context, R.color.colorGreen))
                }
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(10) }
                // The click handler captures this card's row, so the dialog and request use that
                // row's advisor.
                setOnClickListener { confirmMarkPaid(row) }
            })
        } else {
            card.addView(TextView(context).apply {
                text = getString(R.string.settlement_row_all_paid)
                setTextColor(ContextCompat.getColor(context, R.color.colorGreen))
                textSize = 11.5f
                setPadding(0, dp(6), 0, 0)
            })
        }
        return card
    }

    private fun confirmMarkPaid(row: SettlementRow) {
        // A row without an advisorId does nothing when clicked: no dialog is shown and no request
        // is sent.
        val advisorId = row.advisorId ?: return
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.settlement_mark_paid))
            .setMessage("${row.advisorName} — ${getString(R.string.settlement_mark_paid_confirm)}")
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> markPaid(advisorId) }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun markPaid(advisorId: String) {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSettlementDetailActivity)
                // The request carries only the advisor id; the settlement is identified by
                // settlementId in the call.
                val resp = api.markSettlementPaid(settlementId, MarkPaidRequest(advisorId))
                if (resp.isSuccessful) {
                    Toast.makeText(this@AdminSettlementDetailActivity,
                        resp.body()?.message ?: getString(R.string.settlement_mark_paid_success),
                        Toast.LENGTH_SHORT).show()
                    // Reloading re-renders from the server's data, so the button disappears only
                    // if the server now reports no unpaid payments for that row.
                    loadDetail()
                } else {
                    Toast.makeText(this@AdminSettlementDetailActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminSettlementDetailActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Locale.US keeps ASCII digits and comma grouping before conversion; for example 1234567
     * becomes "1,234,567" and then "۱,۲۳۴,۵۶۷". A null amount shows as zero.
     */
    private fun formatToman(amount: Long?): String = "%,d".format(Locale.US, amount ?: 0L).toPersianDigitsStr()

    /**
     * Converts the decimal form of the Int, so a negative value keeps its minus sign.
     */
    private fun Int.toPersianDigits(): String = this.toString().toPersianDigitsStr()

    // Replaces ASCII digits with Persian digits; other characters are kept.
    private fun String.toPersianDigitsStr(): String {
        val p = "۰۱۲۳۴۵۶۷۸۹"
        return buildString {
            for (ch in this@toPersianDigitsStr) {
                // ch - '0' gives the digit's value 0 to 9, which is its index in p; for example
                // '7' maps to p[7].
                if (ch in '0'..'9') append(p[ch - '0']) else append(ch)
            }
        }
    }

    /**
     * The result is truncated, not rounded; at density 2.75, dp(14) is 38.5 and becomes 38 pixels.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
