/*
 * Lets the user book a single paid consultation for a chosen day and hour. All choices live in the
 * activity's fields. load() fetches whether a session is already active and which hours are free
 * for the current date and duration, then calls render(). render() rebuilds the whole screen from
 * those fields, and chip taps either re-render or reload. Booking takes two steps: the server
 * first prices the request for a confirmation dialog, then Payment.start is called. The paying
 * flag makes the next onResume reload the status once.
 */
package ir.melmeno.app.ui.plans

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.plusAssign
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.advisor.InstantSessionActivity
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.sectionTitle
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

/**
 * مشاورهٔ فوری — رزرو یه جلسه در روز/ساعتی که مشاور فارغ است.
 * مبلغ بر اساس مدت از سرور میاد.
 */
class InstantConsultActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Defaults to 60, the first duration chip, so one chip is always selected on first render.
     */
    private var duration = 60
    private var format = "video"          // video | audio | text
    private var dayOffset = 0             // 0=امروز
    /**
     * Free start hours (0–23) returned for the selected date and duration; a booking can only use
     * one of these.
     */
    private var slots = listOf<Int>()
    private var hour: Int? = null
    private var topic = ""
    private var notes = ""
    /**
     * These hold the input views from the latest render, so the next render can copy the typed
     * text into topic and notes before the views are removed.
     */
    private var topicView: TextView? = null
    private var notesView: TextView? = null
    private var activeId: String? = null  // جلسهٔ فعالِ موجود
    /**
     * Set only after Payment.start reports no error; onResume clears it and reloads exactly once.
     */
    private var paying = false

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        screen = glassScreen("⚡ مشاوره فوری")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    override fun onResume() {
        super.onResume()
        // برگشت از درگاه — یه بار وضعیت رو دوباره بگیر (نه حلقه)
        if (paying) {
            paying = false
            load()
        }
    }

    /**
     * Shifts the current time by whole days in milliseconds and formats it in Tehran time. For
     * example, off = 2 adds 172,800,000 ms. The result is the date sent to the availability and
     * booking endpoints.
     */
    private fun dateKey(off: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("Asia/Tehran")
        }.format(Date(System.currentTimeMillis() + off * 86400_000L))

    /** نام روزِ تقویم شمسی (ICU) — بدون سرور */
    private fun dayLabel(off: Int): String = runCatching {
        // The ICU Persian-calendar formatter needs API 24. Older devices, and any exception thrown
        // inside runCatching, fall back to the plain yyyy-MM-dd key.
        if (Build.VERSION.SDK_INT >= 24) {
            val f = android.icu.text.SimpleDateFormat(
                "EEEE d MMMM",
                android.icu.util.ULocale("fa_IR@calendar=persian")
            )
            f.timeZone = android.icu.util.TimeZone.getTimeZone("Asia/Tehran")
            f.format(Date(System.currentTimeMillis() + off * 86400_000L))
        } else dateKey(off)
    }.getOrElse { dateKey(off) }

    /**
     * The two requests run one after the other inside the coroutine. The spinner stops and
     * render() runs only after both have returned.
     */
    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // جلسهٔ فعال موجود؟
            val st = Api.get(this@InstantConsultActivity, "api/instant-consult/my-status")
            // A blank id becomes null, so the active-session card is shown only for a non-blank
            // id.
            activeId = str(st.obj, "activeId").takeIf { it.isNotBlank() }

            val av = Api.get(
                this@InstantConsultActivity, "api/instant-consult/availability",
                mapOf("date" to dateKey(dayOffset), "duration" to duration.toString())
            )
            slots = arr(av.obj, "slots").map { it.asInt }
            // ساعتِ قبلی دیگه فارغ نیست؟ بی‌دلیل نگهش نداریم
            if (hour != null && hour !in slots) hour = null
            screen.refresh.isRefreshing = false
            render()
        }
    }

    private fun render() {
        val c = screen.content
        // Copies the text first, because removeAllViews discards the old inputs and their
        // contents.
        topicView?.let { topic = it.text.toString() }
        notesView?.let { notes = it.text.toString() }
        c.removeAllViews()

        // جلسهٔ فعالِ موجود
        activeId?.let { sid ->
            c += card().apply {
                addView(title("🟢 یه مشاوره‌ی فعال داری", 15f))
                addView(secondary("جلسه‌ی مشاوره (چت و تماس) توی بازه‌ی ۲۴ ساعته‌ی بعد از زمانِ رزرو باز می‌مونه."))
                addView(button("ورود به جلسه") {
                    InstantSessionActivity.open(this@InstantConsultActivity, sid)
                }.apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).also { it.topMargin = dp(10) } })
            }
        }

        // کارت معرفی
        c += card().apply {
            addView(title("مشاوره‌ی تک‌جلسه‌ای با مشاورِ هم‌رشته‌ت", 15f))
            addView(secondary(
                "برای سوال‌های فوری، انتخاب رشته، برنامه‌ریزیِ یه بازه یا رفعِ ابهام — " +
                    "بدونِ خریدِ طرحِ ماهانه."
            ))
        }

        // مدت
        c += sectionTitle("⏱ مدت جلسه")
        // Availability depends on duration, so changing it clears the hour and reloads rather than
        // just re-rendering.
        c += hbox(Gravity.CENTER).apply {
            listOf(60, 75, 90).forEach { d ->
                addView(chip("${fa(d)} دقیقه", duration == d) { duration = d; hour = null; load() })
            }
        }

        // روشِ مشاوره
        c += sectionTitle("🎧 روشِ مشاوره")
        c += hbox(Gravity.CENTER).apply {
            listOf("video" to "🎥 تصویری", "audio" to "📞 صوتی", "text" to "💬 متنی").forEach { (k, lbl) ->
                addView(chip(lbl, format == k) { format = k; render() })
            }
        }

        // روزها (۷ روز جلو، روزِ هفتهٔ فارسی)
        c += sectionTitle("📅 روز")
        c += hscroll(hbox().apply {
            (0..6).forEach { d ->
                val label = when (d) { 0 -> "امروز"; 1 -> "فردا"; else -> dayLabel(d) }
                // Day labels: offset 0 and 1 use fixed words, and 2–6 use dayLabel. Picking a day
                // clears the hour and fetches that day's slots.
                addView(chip(label, dayOffset == d) { dayOffset = d; hour = null; load() })
            }
        })

        // ساعت‌ها
        c += sectionTitle("🕐 ساعت (به وقتِ ایران)")
        if (slots.isNotEmpty()) {
            // Each slot becomes a chip. For example, 9 is formatted as "09:00" in US digits, then
            // passed through fa for display.
            c += grid(slots.map { h ->
                chip(fa(String.format(Locale.US, "%02d:00", h)), hour == h) { hour = h; render() }
            }, 4, 6)
        } else {
            c += empty("برای این روز ساعتِ خالی نمونده — روزِ دیگه‌ای رو انتخاب کن", "🕐")
        }

        // موضوع
        c += sectionTitle("📝 موضوع")
        val etTopic = input("موضوعِ مشاوره — مثلاً «انتخاب رشته» یا «برنامه‌ی عید»")
        etTopic.setText(topic)
        val etNotes = input("توضیحات (اختیاری)", true)
        etNotes.setText(notes)
        c += etTopic; c += etNotes
        topicView = etTopic; notesView = etNotes

        // درگاه + رزرو
        c += card().apply {
            // pay() is read only when the payment button is tapped, so the gateway choice at that
            // moment goes into the request.
            val pay = Payment.gatewayChooser(this@InstantConsultActivity, this) { }
            addView(button("مشاهده‌ی مبلغ و پرداخت") {
                topic = etTopic.text.toString().trim()
                notes = etNotes.text.toString().trim()
                val h = hour
                // Both checks run before any network call. A missing hour or a blank topic stops
                // here with a toast.
                if (h == null) { toast("یه ساعت انتخاب کن"); return@button }
                if (topic.isEmpty()) { toast("موضوعِ مشاوره رو بنویس"); return@button }
                // Builds an ISO-style timestamp with a fixed +03:30 offset. For example, hour 9
                // gives "<date>T09:00:00+03:30", where the date comes from dateKey.
                val sched = "${dateKey(dayOffset)}T${String.format(Locale.US, "%02d", h)}:00:00+03:30"
                lifecycleScope.launch {
                    // پیش‌نمایش: اول مبلغ از سرور
                    val pv = Api.post(
                        this@InstantConsultActivity, "api/instant-consult/preview",
                        json("duration" to duration, "format" to format, "scheduledAt" to sched)
                    )
                    // A response without an object shows the server message and ends the flow, so
                    // no dialog opens.
                    val p = pv.obj ?: run { toast(pv.message); return@launch }
                    AlertDialog.Builder(this@InstantConsultActivity)
                        .setTitle("تأییدِ رزرو")
                        .setMessage(
                            "${str(p, "advisorTitle")} ${str(p, "advisorName")}\n" +
                                "${str(p, "scheduledFa")} · ${fa(duration)} دقیقه\n" +
                                "مبلغ: ${toman(int(p, "amount"))}"
                        )
                        .setPositiveButton("💳 پرداخت") { _, _ ->
                            lifecycleScope.launch {
                                // Sends the same duration, format and time used for the preview,
                                // plus the topic and notes. The charged request therefore matches
                                // what the dialog showed.
                                val err = Payment.start(
                                    this@InstantConsultActivity,
                                    json(
                                        "type" to "instant",
                                        "gateway" to pay(),
                                        "duration" to duration, "format" to format,
                                        "scheduledAt" to sched, "topic" to topic, "notes" to notes
                                    )
                                )
                                // A non-null result is an error text to show. Null means payment
                                // was handed off, so the next resume reloads the status.
                                if (err != null) toast(err) else paying = true
                            }
                        }
                        .setNegativeButton("انصراف", null)
                        .show()
                }
            }.apply { layoutParams = lp().also { it.topMargin = dp(10) } })
        }
    }

    /**
     * Returns the given view unchanged.
     */
    private fun passThrough(t: TextView) = t
}
