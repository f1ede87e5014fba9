/*
 * Runs a subscription purchase screen: it loads plans, month-discount tiers and the student
 * profile, then rebuilds the whole form from scratch on every change. Each option handler changes
 * a field, clears `discounted` and calls `render()`, so the price shown always comes from the
 * current selection. If the profile already has an advisor, the form is replaced by the renewal
 * card or a notice. After `Payment.start` succeeds, `paying` is set, and `onResume` uses it to
 * reload once the user comes back.
 */
package ir.melmeno.app.ui.plans

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.plusAssign
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.student.AdvisorsActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.vbox
import ir.melmeno.app.ui.widget.sectionTitle
import kotlinx.coroutines.launch

/** انتخاب پلن + انتخاب مشاور + کد تخفیف + تعداد تماس + پرداخت. همچنین تمدید (۵ روز پایانی). */
class PlansActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Plan objects from `api/plans`; a plan is identified by its `name` string, both for the
     * selection highlight and as `planName` in the payment body.
     */
    private var plans: List<JsonObject> = emptyList()
    /**
     * Maps a month count written as a string, such as "3", to a discount percent; only the keys
     * present here appear as duration chips.
     */
    private var tiers: JsonObject = JsonObject()
    private var profile: JsonObject? = null
    /**
     * The chosen plan; while it is null, `render` stops after the plan cards.
     */
    private var selected: JsonObject? = null
    private var months = 1
    private var plansPerMonth = 1
    private var calls = 0
    private var advisorId: String? = null
    private var advisorName: String? = null
    private var discountCode = ""
    /**
     * Final price returned by the discount validation endpoint; it is reset to null whenever an
     * option that changes the price changes, so a stale code amount is never shown.
     */
    private var discounted: Long? = null
    /**
     * Set only after `Payment.start` reports no error, so that the next `onResume` reloads exactly
     * once.
     */
    private var paying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("👑 طرح‌های مشاوره")
        advisorId = intent.getStringExtra("advisorId")
        advisorName = intent.getStringExtra("advisorName")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    /**
     * `onResume` also runs on first launch, but `paying` is still false then, so the reload
     * happens only when returning from a started payment.
     */
    override fun onResume() { super.onResume(); if (paying) { paying = false; toast("اگه پرداخت موفق بوده، طرحت فعال شده — صفحه به‌روز شد"); load() } }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // The three requests run one after another inside the coroutine; the spinner stays on
            // until all of them finish.
            val p = Api.get(this@PlansActivity, "api/plans"); val t = Api.get(this@PlansActivity, "api/plans/discount-tiers"); val pr = Api.get(this@PlansActivity, "api/student/profile")
            screen.refresh.isRefreshing = false
            // A missing array or object falls back to an empty value, so a failed call shows the
            // "not found" state instead of crashing; `profile` may stay null.
            plans = p.arr?.objs() ?: emptyList(); tiers = t.obj ?: JsonObject(); profile = pr.obj
            render()
        }
    }

    /**
     * Worked example: basePrice 1000, months 3, extraPlanPrice 200, plansPerMonth 2,
     * extraCallPrice 50, calls 4, 2 included calls and a tier "3" of 10. This gives base
     * 3000+600=3600, extra 50·2·3=300, and round(3900·0.9)=3510.
     */
    private fun amount(plan: JsonObject): Long {
        // Included calls default to 2, and a stored 0 is also treated as 2, so calls up to that
        // count add nothing.
        val inc = plan.int("baseCallsPerMonth", 2).let { if (it == 0) 2 else it }
        val base = plan.int("basePrice").toLong() * months + plan.int("extraPlanPrice").toLong() * maxOf(0, plansPerMonth - 1) * months
        val extra = plan.int("extraCallPrice").toLong() * maxOf(0, calls - inc) * months
        // A month count missing from `tiers` is read through `int`, and the percent it yields is
        // applied as-is.
        val d = tiers.int(months.toString())
        return Math.round((base + extra) * (1.0 - d / 100.0))
    }

    private fun render() {
        val c = screen.content; c.removeAllViews()
        val cur = profile?.obj("currentPlan")
        // True only when the profile exists and has a non-null `advisorId`; a missing key or a
        // null profile both give false.
        val hasAdvisor = profile?.get("advisorId")?.isJsonNull == false
        // مشاور و طرح فعال دارد: بخش تمدید نمایش داده می‌شود.
        if (hasAdvisor && cur.str("planName").isNotBlank()) { renewSection(cur); return }
        // مشاور دارد ولی طرحی برایش ثبت نیست.
        if (hasAdvisor) { c += empty("تو الان مشاور داری. برای تمدید، وقتی به ۵ روزِ آخرِ طرحت رسیدی از همین‌جا اقدام کن.", "✅"); return }
        if (plans.isEmpty()) { c += empty("طرحی پیدا نشد", "📭"); return }

        c += sectionTitle("۱) طرحت رو انتخاب کن")
        plans.forEach { p ->
            val sel = selected?.str("name") == p.str("name")
            val card = vbox(16, 14, if (sel) R.drawable.bg_option_selected else R.drawable.bg_card).apply {
                layoutParams = lp().apply { bottomMargin = dp(10) }
                // Picking a plan resets calls to its base count and plans per month to 1, because
                // the previous plan's limits may not fit the new one.
                isClickable = true; setOnClickListener { selected = p; calls = p.int("baseCallsPerMonth", 2); plansPerMonth = 1; discounted = null; render() }
            }
            // The image is added only when `Urls.abs` returns a non-null URL; Glide loads it into
            // a 54dp square.
            Urls.abs(p.str("imageUrl"))?.let { u -> card.addView(ImageView(this).apply { layoutParams = lp(dp(54), dp(54)); scaleType = ImageView.ScaleType.CENTER_CROP; Glide.with(this@PlansActivity).load(u).into(this) }) }
            card.addView(title(p.str("name"), 16f))
            if (p.str("description").isNotBlank()) card.addView(secondary(p.str("description"), 12.5f))
            card.addView(text("از ${toman(p.int("basePrice"))} در ماه", 13f, R.color.colorPrimaryLight, bold = true).apply { setPadding(0, dp(6), 0, 0) })
            c.addView(card)
        }
        val sel = selected ?: return

        c += sectionTitle("۲) مدت اشتراک")
        c.addView(hscroll(hbox().apply {
            // Durations are offered in a fixed order of 1, 3, 6, 9 and 12, but only those that
            // have a tier key; the discount label is shown only when the percent is above 0.
            listOf(1, 3, 6, 9, 12).filter { tiers.has(it.toString()) }.forEach { m ->
                val d = tiers.int(m.toString())
                addView(chip("${fa(m)} ماه" + if (d > 0) " · ${fa(d)}٪ تخفیف" else "", months == m) { months = m; discounted = null; render() })
            }
        }))

        // The weekly-plan stepper is shown only when the plan allows it (the default is true) and
        // an extra plan has a price; otherwise plansPerMonth stays 1.
        if (sel.bool("hasPlansPerMonth", true) && sel.int("extraPlanPrice") > 0) {
            c += sectionTitle("۳) تعدادِ برنامه‌ی هفتگی در ماه")
            c.addView(stepper(plansPerMonth, 1, 8) { plansPerMonth = it; discounted = null; render() })
        }
        val minC = sel.int("baseCallsPerMonth", 2)
        // Clamping max to at least min means a plan without `maxCallsPerMonth` gets min == max, so
        // the call stepper is hidden.
        val maxC = maxOf(minC, sel.int("maxCallsPerMonth", minC))
        if (maxC > minC) {
            c += sectionTitle("تعدادِ تماس با مشاور در ماه")
            c.addView(stepper(calls, minC, maxC) { calls = it; discounted = null; render() })
        }
        c += sectionTitle("مشاور")
        c.addView(card().apply {
            addView(text(if (advisorId != null) "👤 ${advisorName ?: "مشاورِ انتخاب‌شده"}" else "✨ بهترین مشاورِ هم‌رشته‌ت رو خودمون انتخاب می‌کنیم", 13.5f, bold = true))
            addView(button(if (advisorId != null) "انتخابِ خودکار" else "خودم انتخاب می‌کنم", R.drawable.bg_button_glass) {
                // With an advisor set, the button switches back to automatic choice; otherwise it
                // opens `AdvisorsActivity` to pick one.
                if (advisorId != null) { advisorId = null; advisorName = null; render() } else startActivity(Intent(this@PlansActivity, AdvisorsActivity::class.java))
            }.apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(8) } })
        })

        // The price is computed once per render and captured by the discount request below; any
        // option change rerenders, so it matches the current form.
        val price = amount(sel)
        c += card().apply {
            addView(title("🧾 خلاصه‌ی سفارش", 15f))
            addView(secondary("${sel.str("name")} · ${fa(months)} ماه · ${fa(plansPerMonth)} برنامه در ماه · ${fa(calls)} تماس در ماه", 12.5f))
            val rowD = hbox().apply { setPadding(0, dp(10), 0, 0) }
            val ec = input("کد تخفیف (اختیاری)").apply { setText(discountCode); layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { bottomMargin = 0 } }
            rowD.addView(ec)
            rowD.addView(button("اعمال", R.drawable.bg_button_glass) {
                discountCode = ec.text.toString().trim()
                // An empty code clears any applied discount without a network call.
                if (discountCode.isEmpty()) { discounted = null; render(); return@button }
                lifecycleScope.launch {
                    val r = Api.post(this@PlansActivity, "api/discount-codes/validate", json("code" to discountCode, "amount" to price, "purchaseKind" to sel.str("name")))
                    // On success the server's `finalAmount` replaces the local price; on failure
                    // the discount is cleared and the error message is shown.
                    if (r.ok) { discounted = r.obj.int("finalAmount").toLong(); toast(r.obj.str("message")) } else { discounted = null; toast(r.message) }
                    render()
                }
            }.apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginStart = dp(8) } })
            addView(rowD)
            val payPrice = discounted ?: price
            if (discounted != null) addView(muted("قیمت بدون کد: ${toman(price)}", 12f).apply { setPadding(0, dp(8), 0, 0) })
            addView(title("مبلغ قابل‌پرداخت: ${toman(payPrice)}", 17f).apply { setTextColor(col(R.color.colorPrimaryLight)); setPadding(0, dp(8), 0, dp(8)) })
            // انتخاب درگاه پرداخت
            val gateway = Payment.gatewayChooser(this@PlansActivity, this) { }
            addView(button("💳 پرداخت و شروعِ مشاوره") {
                lifecycleScope.launch {
                    val b = json("type" to "subscribe", "gateway" to gateway(), "planName" to sel.str("name"), "months" to months, "plansPerMonth" to plansPerMonth, "callsPerMonth" to calls)
                    advisorId?.let { b.addProperty("advisorId", it) }
                    // The code is sent only if it was validated successfully, meaning `discounted`
                    // is set, so an unapplied code typed in the field is ignored.
                    if (discounted != null && discountCode.isNotBlank()) b.addProperty("discountCode", discountCode)
                    // `Payment.start` returns an error text or null; only null marks the payment
                    // as in progress.
                    val e = Payment.start(this@PlansActivity, b); if (e != null) toast(e) else paying = true
                }
            }.apply { layoutParams = lp().apply { topMargin = dp(12) } })
        }
    }

    private fun renewSection(cur: JsonObject?) {
        val c = screen.content
        c += card().apply {
            addView(title("طرحِ فعلیِ تو: ${cur.str("planName")}", 16f))
            // The first 19 characters of `endDate` are parsed as UTC, and the day count is rounded
            // up, so 36 hours left gives ceil(1.5)=2. Any parse failure yields null.
            val left = try { val d = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.parse(cur.str("endDate").take(19))!!; kotlin.math.ceil((d.time - System.currentTimeMillis()) / 86_400_000.0).toInt() } catch (e: Exception) { null }
            addView(secondary("${fa(cur.int("months"))} ماهه" + if (left != null) " · ${if (left > 0) "${fa(left)} روز مونده" else "تموم شده"}" else ""))
            // Renewal is blocked only when more than 5 days are known to remain; with 5 days or
            // fewer, an expired plan or an unreadable date, the renew button appears.
            if (left != null && left > 5) {
                addView(muted("تمدید فقط در ۵ روزِ پایانیِ طرح امکان‌پذیره.", 12.5f).apply { setPadding(0, dp(8), 0, 0) })
            } else {
                val gw = Payment.gatewayChooser(this@PlansActivity, this) { }
                addView(button("🔁 تمدیدِ طرح") { lifecycleScope.launch {
                    val e = Payment.start(this@PlansActivity, json("type" to "renew", "gateway" to gw())); if (e != null) toast(e) else paying = true
                } }.apply { layoutParams = lp().apply { topMargin = dp(10) } })
            }
        }
    }

    /**
     * Each step is clamped to [min, max], and presses at a bound do nothing. The captured `value`
     * stays current because each change rerenders and builds a new stepper.
     */
    private fun stepper(value: Int, min: Int, max: Int, onChange: (Int) -> Unit): LinearLayout =
        hbox().apply {
            addView(button("−", R.drawable.bg_button_glass) { if (value > min) onChange(value - 1) })
            addView(title(fa(value), 17f).apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT); setPadding(dp(18), 0, dp(18), 0) })
            addView(button("+", R.drawable.bg_button_glass) { if (value < max) onChange(value + 1) })
        }

    companion object {
        fun open(c: Context, advisorId: String? = null, advisorName: String? = null) {
            // Null extras are allowed; `getStringExtra` then returns null in `onCreate`, which
            // means automatic advisor choice.
            c.startActivity(Intent(c, PlansActivity::class.java).putExtra("advisorId", advisorId).putExtra("advisorName", advisorName))
        }
    }

}
