/*
 * Edits plan prices and manages discount codes on two tabs, which only switch which container is
 * visible. load fetches plans and codes in two independent requests and rebuilds both containers.
 * Every write goes through call: plan save, code create, activate or deactivate, and delete. Every
 * write except the plan save reloads afterwards. call hands a success body to its callback, turns
 * HTTP errors and exceptions into toasts, and ends the refresh indicator either way.
 */
package ir.melmeno.app.ui.admin

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminPlansBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.ApiService
import ir.melmeno.app.network.model.CreateDiscountCodeRequest
import ir.melmeno.app.network.model.DiscountCodeFull
import ir.melmeno.app.network.model.Plan
import ir.melmeno.app.network.model.UpdateDiscountCodeRequest
import ir.melmeno.app.network.model.UpdatePlanRequest
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.plans.toman
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast

import kotlinx.coroutines.launch
import retrofit2.Response
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Plan prices (PUT api/plans/{name}) and discount codes (list, create, activate/deactivate,
 * delete), on two tabs.
 */
class AdminPlansActivity : GlassActivity() {

    /**
     * Set in onCreate before load or any tab change reads its views.
     */
    private lateinit var binding: ActivityAdminPlansBinding

    /** Values and labels of the type spinner share one index. */
    private val dcTypes = listOf("percent", "fixed")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminPlansBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The labels are in the same order as dcTypes, so the selected position picks the matching
        // value.
        binding.dcTypeSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            listOf(getString(R.string.plans_dc_type_percent), getString(R.string.plans_dc_type_fixed)))
        binding.tabPlans.setOnClickListener { selectTab(false) }
        binding.tabDiscounts.setOnClickListener { selectTab(true) }
        binding.dcCreateButton.setOnClickListener { createCode() }
        binding.swipeRefresh.setOnRefreshListener { load() }
        // The plans tab is shown first, but both lists load up front, so switching tabs sends no
        // request.
        selectTab(false)
        load()
    }

    private fun selectTab(discounts: Boolean) {
        styleTab(binding.tabPlans, !discounts)
        styleTab(binding.tabDiscounts, discounts)
        binding.plansContainer.visibility = if (discounts) View.GONE else View.VISIBLE
        binding.discountSection.visibility = if (discounts) View.VISIBLE else View.GONE
    }

    private fun styleTab(v: TextView, on: Boolean) {
        v.setBackgroundResource(if (on) R.drawable.bg_segment_on else R.drawable.bg_segment)
        v.setTextColor(ContextCompat.getColor(this, if (on) R.color.white else R.color.colorTextPrimary))
    }

    private fun load() {
        // Each of the two requests clears the indicator in call's finally, so the indicator stops
        // when the first of them finishes.
        binding.swipeRefresh.isRefreshing = true
        // A null body counts as an empty list and leaves the container empty.
        call({ getPlans() }) { plans ->
            binding.plansContainer.removeAllViews()
            plans.orEmpty().forEach { binding.plansContainer.addView(planCard(it)) }
        }
        call({ getDiscountCodes() }) { codes ->
            val list = codes.orEmpty()
            binding.discountEmptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            binding.discountContainer.removeAllViews()
            list.forEach { binding.discountContainer.addView(codeCard(it)) }
        }
    }

    // ────────── Plans ──────────

    private fun planCard(p: Plan): View = card(14, 12, 10).apply {
        // A plan is treated as customisable unless the flag is explicitly false, so a missing flag
        // gets the full set of price fields.
        val custom = p.customizable != false
        addView(hbox().apply {
            addView(title(p.name, 15f).apply { setPadding(0, 0, dp(8), 0) })
            if (!custom) addView(pill(getString(R.string.plans_noncustom_badge)))
        })
        // For a non-customisable plan the single price field is labelled as the total price, but
        // it is still sent as the base price.
        val base = field(this, getString(if (custom) R.string.plans_field_base_price else R.string.plans_field_total_price),
            p.basePrice?.toString(), true)
        // Non-customisable plans get no extra-price inputs, so their request carries null for both
        // extra prices.
        val extraPlan = if (custom) field(this, getString(R.string.plans_field_extra_plan_price), p.extraPlanPrice?.toString(), true) else null
        val extraCall = if (custom) field(this, getString(R.string.plans_field_extra_call_price), p.extraCallPrice?.toString(), true) else null
        val desc = field(this, getString(R.string.plans_field_description), p.description, false)
        val image = field(this, getString(R.string.plans_field_image_url), p.imageUrl, false)
        addView(button(getString(R.string.plans_save_button_prefix) + " " + p.name) {
            // Numeric inputs that are empty or not whole numbers parse to null, e.g. "12,000"
            // gives null; the text fields are trimmed.
            val req = UpdatePlanRequest(image.text.toString().trim(), desc.text.toString().trim(),
                base.text.toString().toLongOrNull(), extraPlan?.text?.toString()?.toLongOrNull(),
                extraCall?.text?.toString()?.toLongOrNull())
            // A successful save only shows a toast; nothing is reloaded, so the inputs keep their
            // typed values.
            call({ updatePlan(p.name, req) }) { toast(getString(R.string.plans_save_success_prefix) + " " + p.name) }
        }.apply { layoutParams = lp().apply { topMargin = dp(8) } })
    }

    /** A muted label over an input prefilled with [value]. */
    private fun field(box: LinearLayout, label: String, value: String?, number: Boolean): EditText {
        box.addView(muted(label).apply { setPadding(0, dp(8), 0, dp(4)) })
        // Number inputs are single-line and text inputs multi-line; a null value prefills an empty
        // input. The input is added to box and also returned, so the caller can read it on save.
        return input(label, multiline = !number, number = number).apply { setText(value.orEmpty()); box.addView(this) }
    }

    // ────────── Discount codes ──────────

    private fun codeCard(d: DiscountCodeFull): View = card(14, 12, 10).apply {
        val active = d.isActive == true
        // Percent codes show the value with a percent sign, other codes show it in toman; a
        // missing value shows as zero.
        val amount = if (d.type == "percent") "${fa(d.value ?: 0)}٪" else toman(d.value ?: 0L)
        addView(hbox().apply {
            addView(title("${d.code}  •  $amount", 14.5f).apply { setPadding(0, 0, dp(8), 0) })
            addView(pill(getString(if (active) R.string.plans_dc_status_active else R.string.plans_dc_status_inactive),
                if (active) R.color.colorGreen else R.color.colorTextMuted))
        })
        // Uses read "used / max" when there is a cap, e.g. 3 of 10 gives "3 / 10"; without a cap
        // only the used count is shown.
        val uses = fa(d.usedCount ?: 0) + (d.maxUses?.let { " / " + fa(it) } ?: "")
        addView(muted("${getString(R.string.plans_dc_meta_uses)} $uses  •  ${getString(R.string.plans_dc_meta_min_amount)} ${toman(d.minAmount ?: 0L)}"))
        if (!d.note.isNullOrBlank()) addView(muted(d.note))
        addView(hbox().apply {
            setPadding(0, dp(8), 0, 0)
            addView(chip(getString(if (active) R.string.plans_dc_action_deactivate else R.string.plans_dc_action_activate)) {
                // The request sends the opposite of the shown state, then reloads, so the pill and
                // the chip label follow the server's state.
                call({ updateDiscountCode(d._id, UpdateDiscountCodeRequest(!active)) }) { load() }
            })
            addView(chip(getString(R.string.admin_action_delete)) {
                // The delete request is sent only from the confirm dialog's positive button.
                confirm(getString(R.string.plans_dc_delete_confirm), getString(R.string.admin_action_delete)) {
                    call({ deleteDiscountCode(d._id) }) { toast(getString(R.string.plans_dc_delete_success)); load() }
                }
            })
        })
    }

    private fun createCode() {
        val code = binding.dcCodeInput.text.toString().trim()
        val value = binding.dcValueInput.text.toString().toLongOrNull()
        // selectedItemPosition is -1 when nothing is selected; clamping it to 0 picks "percent"
        // instead of an index error.
        val type = dcTypes[binding.dcTypeSpinner.selectedItemPosition.coerceAtLeast(0)]
        if (code.isEmpty()) { toast(getString(R.string.plans_dc_error_code)); return }
        // The value must be a positive whole number, and at most 100 for percent: percent 150 is
        // rejected, fixed 150000 passes.
        if (value == null || value <= 0 || (type == "percent" && value > 100)) { toast(getString(R.string.plans_dc_error_value)); return }
        val days = binding.dcValidDaysInput.text.toString().toLongOrNull()
        // Empty optional inputs take defaults: no overall cap (null), one use per user, a minimum
        // of 0 and no expiry. Seven valid days give an ISO-8601 UTC instant seven days past the
        // device clock. applicablePlans is always sent empty.
        val req = CreateDiscountCodeRequest(
            code = code, type = type, value = value,
            maxUses = binding.dcMaxUsesInput.text.toString().toIntOrNull(),
            maxUsesPerUser = binding.dcMaxUsesPerUserInput.text.toString().toIntOrNull() ?: 1,
            minAmount = binding.dcMinAmountInput.text.toString().toLongOrNull() ?: 0,
            expiresAt = days?.let { Instant.now().plus(it, ChronoUnit.DAYS).toString() },
            applicablePlans = emptyList(),
            note = binding.dcNoteInput.text.toString().trim(),
        )
        call({ createDiscountCode(req) }) {
            toast(getString(R.string.plans_dc_create_success))
            // The inputs are cleared only after the server accepts the code; the type spinner
            // keeps its selection.
            listOf(binding.dcCodeInput, binding.dcValueInput, binding.dcMinAmountInput, binding.dcMaxUsesInput,
                binding.dcMaxUsesPerUserInput, binding.dcValidDaysInput, binding.dcNoteInput).forEach { it.setText("") }
            load()
        }
    }

    /** Runs one typed request; [onOk] gets the body of a 2xx reply, anything else shows a toast. */
    private fun <T> call(block: suspend ApiService.() -> Response<T>, onOk: (T?) -> Unit) {
        // The coroutine runs in the activity's lifecycle scope, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            try {
                val r = ApiClient.get(this@AdminPlansActivity).block()
                // onOk runs inside the try, so an exception thrown by the callback is also
                // reported with the network toast.
                if (r.isSuccessful) onOk(r.body()) else toast(getString(R.string.admin_error_generic))
            } catch (e: Exception) {
                toast(getString(R.string.login_error_network))
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }
}
