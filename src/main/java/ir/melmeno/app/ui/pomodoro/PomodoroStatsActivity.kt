/*
 * Fetches pomodoro statistics and the latest sessions from the server and turns them into one
 * scrolling stats screen. onCreate builds the screen and calls load, and pull-to-refresh calls
 * load again. load runs both requests in a coroutine and passes the stats object and the session
 * list to render. render clears the content and adds cards in a fixed order: summary tiles,
 * today's atom, streak, a seven-day bar chart, the month calendar, this week's time per subject,
 * study-hour badges, distraction categories and recent history. Small helpers build tiles, format
 * minutes and dates, and sort distraction notes into keyword categories.
 */
package ir.melmeno.app.ui.pomodoro

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import android.icu.util.ULocale
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.network.strs
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.dpf
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.progressBar
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import java.time.Instant
import kotlin.math.max
import kotlin.math.roundToLong
import kotlinx.coroutines.launch

/** آمار پومودورو: کارت‌های آماری، ۷ روز اخیر، تقویمِ ماه، زمانِ هر درس، نشان‌ها، حواس‌پرتی‌ها و تاریخچه. */
class PomodoroStatsActivity : GlassActivity() {
    /**
     * Assigned in onCreate before the first load call, which needs its refresh spinner and content
     * container.
     */
    private lateinit var screen: Screen

    /** دسته‌ی حواس‌پرتی: کلید، برچسب، واژه‌های شناسایی و نکته‌ی راه‌حل. */
    data class DistCat(val key: String, val label: String, val words: List<String>, val tip: String)

    // دسته‌بندی حواس‌پرتی بر پایهٔ واژه‌ها (دسته + نکتهٔ راه‌حل).
    private val cats = listOf(
        DistCat("phone", "📱 گوشی و فضای مجازی", listOf(
            "گوشی", "موبایل", "تلفن", "پیام", "اینستا", "تلگرام", "واتس", "روبیکا", "ایتا", "بله", "نوتیف",
            "یوتیوب", "بازی", "گیم", "اینترنت", "کلیپ", "ویدیو", "ویدئو", "فیلم", "سریال", "چت", "استوری", "مجازی", "پست"),
            "قبل از شروعِ پومودورو گوشی رو بذار توی یه اتاقِ دیگه، یا حالتِ «مزاحم نشوید» رو روشن کن.", ),
        DistCat("food", "🍽 گرسنگی و خوراکی", listOf(
            "گرسنه", "گشنه", "غذا", "خوراکی", "تشنه", "چای", "چایی", "قهوه", "میوه", "خوردن", "بخورم", "شکم",
            "تنقلات", "آب"),
            "قبل از شروع یه میان‌وعده‌ی سبک بخور و یه لیوان آب کنارِ دستت بذار.", ),
        DistCat("tired", "😴 خستگی و خواب‌آلودگی", listOf(
            "خواب", "خسته", "کسل", "بی‌حال", "بیحال", "چرت", "سردرد", "خمیازه", "انرژی"),
            "استراحت‌ها رو واقعاً از پشتِ میز بلند شو، و خوابِ شبت رو جدی بگیر.", ),
        DistCat("people", "👨‍👩‍👧 خانواده و اطرافیان", listOf(
            "مامان", "بابا", "مادر", "پدر", "خواهر", "برادر", "داداش", "آبجی", "مهمان", "مهمون", "دوست", "صدام",
            "صدا زد", "در زد", "خانواده"),
            "به خونواده بگو ساعت‌های درست کِیه، یا یه برگه‌ی «دارم درس می‌خونم» پشتِ در بزن.", ),
        DistCat("noise", "🔊 سروصدا و محیط", listOf(
            "سروصدا", "سر و صدا", "شلوغ", "تلویزیون", "تی وی", "ماشین", "همسایه", "سرد", "گرم", "نور", "صدای"),
            "یه جای ساکت‌تر پیدا کن یا از هدفونِ بدونِ آهنگ استفاده کن.", ),
        DistCat("mind", "💭 فکر و خیال و استرس", listOf(
            "فکر", "خیال", "استرس", "نگران", "اضطراب", "ذهن", "رویا", "کنکور", "ترس", "ناراحت"),
            "فکرها رو همون لحظه توی لیستِ حواس‌پرتی بنویس تا ذهنت آزاد بشه؛ بعد از پومودورو بهشون رسیدگی کن.", ))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // load runs once on creation, and each swipe-to-refresh runs the whole fetch-and-render
        // cycle again.
        screen = glassScreen("📈 آمار پومودورو"); screen.refresh.setOnRefreshListener { load() }; load()
    }

    /**
     * The two requests run one after the other inside the same coroutine, so the spinner stays on
     * until both have returned.
     */
    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val stats = Api.get(this@PomodoroStatsActivity, "api/pomodoro/stats")
            // Only the 15 most recent sessions are requested, so the history card never holds more
            // than the server returns for that limit.
            val sessions = Api.get(this@PomodoroStatsActivity, "api/pomodoro/sessions", mapOf("limit" to "15"))
            screen.refresh.isRefreshing = false
            // If the stats response has no JSON object, its message is shown as a toast and
            // nothing is redrawn. A missing sessions array simply gives an empty list.
            val d = stats.obj ?: return@launch toast(stats.message)
            render(d, sessions.arr?.objs().orEmpty())
        }
    }

    /**
     * Every call starts with removeAllViews, so repeated refreshes replace the cards instead of
     * stacking new copies under the old ones.
     */
    private fun render(d: JsonObject, sessions: List<JsonObject>) {
        val c = this
        val content = screen.content; content.removeAllViews()
        // The study field from the local pomodoro settings decides which subject list the weekly
        // time card expects.
        val field = PomodoroEngine.settings(c).field
        // Hours drive both the summary tile and the badges. For example, 150 minutes gives 2.5 and
        // is shown with faNum. 754 minutes gives about 12.57, and at 10 hours or more it is
        // rounded to a whole 13.
        val totalMinutes = d.int("allTimeMinutes"); val hours = totalMinutes / 60.0

        // کارت‌های آماری بالا
        content.addView(c.grid(listOf(
            statBox(d.int("today").fa(), "پومودوروی امروز"),
            statBox(d.arr("last7Days").objs().sumOf { it.int("count") }.fa(), "۷ روز اخیر"),
            statBox(d.int("allTimeTotal").fa(), "مجموع کل"),
            statBox(if (hours >= 10) hours.roundToLong().fa() else faNum(hours), "ساعت مطالعه"),
        ), 2))

        // اتمِ امروزت
        content.addView(atomCard(d.int("today")))

        // زنجیره‌ی کوانتومی
        val streak = d.obj("streak")
        val streakCard = c.card()
        val days = streak.int("current")
        // With no current streak only an invitation is shown. Otherwise doneToday chooses between
        // praise and a warning that today is still empty.
        if (days == 0) {
            streakCard.addView(c.title("🔥 زنجیره‌ی کوانتومی‌ت رو شروع کن", 15f))
            streakCard.addView(c.secondary("هر روزی که حداقل یه پومودورو یا یه پاسخ‌برگ ثبت کنی، زنجیره روشن می‌مونه — همون زنجیره‌ای که بالای پاسخ‌برگ هم می‌بینی."))
        } else {
            streakCard.addView(c.title("🔥 زنجیره‌ی کوانتومی: ${days.fa()} روز", 15f))
            streakCard.addView(c.secondary(if (streak.bool("doneToday")) "امروز هم زنجیره رو روشن نگه داشتی 👏 فردا هم یه پومودورو یا پاسخ‌برگ ثبت کن." else "⏳ امروز هنوز چیزی ثبت نکردی — یه پومودورو بزن تا زنجیره نشکنه!"))
        }
        // The three chips sit in a horizontal scroll so they don't overflow on narrow screens.
        val chains = c.hbox(); chains.setPadding(0, dp(8), 0, 0)
        chains.addView(c.pill("🍅 ${streak.int("pomoDaysInStreak").fa()} روز با پومودورو"))
        chains.addView(c.pill("📝 ${streak.int("sheetDaysInStreak").fa()} روز با پاسخ‌برگ"))
        chains.addView(c.pill("🏅 بهترین: ${streak.int("longest").fa()} روز"))
        streakCard.addView(c.hscroll(chains)); content.addView(streakCard)

        // میلهٔ ۷ روز اخیر
        val weekCard = c.card()
        weekCard.addView(c.title("۷ روز اخیر", 14.5f))
        val days7 = d.arr("last7Days").objs()
        // The tallest day sets the scale, and the floor of 1 keeps the division safe when the list
        // is empty or all counts are zero.
        val max = max(1, days7.maxOfOrNull { it.int("count") } ?: 1)
        val row = c.hbox(80); row.layoutParams = lp(-1, dp(150)); row.setPadding(0, dp(10), 0, 0)
        for (day in days7) {
            // Each column has weight 1 so the seven columns share the width equally. Bottom
            // gravity makes the bars rise from a common baseline.
            val col = c.vbox(); col.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL; col.layoutParams = LinearLayout.LayoutParams(0, -1, 1f)
            val num = c.muted(day.int("count").fa(), 11f); num.gravity = Gravity.CENTER; col.addView(num)
            val b = View(c); b.setBackgroundResource(R.drawable.bg_button_primary)
            // Bar height is proportional to the busiest day. If the maximum is 8 and a day has 2,
            // the bar gets a quarter of the 95dp span. Days with zero still get a 4dp stub so
            // every column shows a bar.
            b.layoutParams = LinearLayout.LayoutParams(dp(22), max(dp(4), dp(95) * day.int("count") / max)).also { p -> p.gravity = Gravity.CENTER_HORIZONTAL; p.topMargin = dp(3) }
            col.addView(b)
            val lab = c.muted(day.str("weekday"), 10.5f); lab.gravity = Gravity.CENTER; lab.setPadding(0, dp(4), 0, 0)
            col.addView(lab); row.addView(col)
        }
        weekCard.addView(row); content.addView(weekCard)

        // تقویمِ ماه
        val cal = c.card()
        val month = d.obj("month")
        cal.addView(c.title("🗓 ${month.str("title")}", 14.5f))
        val monthDays = d.arr("currentMonthDaily").objs()
        // Colour intensity is relative to the busiest day of the month, with the same floor of 1
        // against division by zero.
        val monthMax = max(1, monthDays.maxOfOrNull { it.int("count") } ?: 1)
        val cells = mutableListOf<View>()
        for (h in listOf("ش", "ی", "د", "س", "چ", "پ", "ج")) { val t = c.muted(h, 11f); t.gravity = Gravity.CENTER; cells.add(t) }
        // Seven header cells come first, followed by firstWeekday empty spacers. This makes day
        // one land under the right header when the cells flow seven to a row.
        val firstWd = month.int("firstWeekday"); repeat(firstWd) { val s = View(c); s.layoutParams = lp(-1, dp(34)); cells.add(s) }
        for (day in monthDays) {
            val count = day.int("count")
            // The ratio is capped at 1 and drives both the fill alpha and the text colour. For
            // example, 3 sessions with a month maximum of 6 gives 0.5. That is above 0.45, so the
            // text is white, and the alpha is (0.22 + 0.5 × 0.78) × 255 ≈ 155.
            val ratio = if (count > 0) (count.toFloat() / monthMax).coerceAtMost(1f) else 0f
            val cell = c.text(day.int("day").fa(), 11f, if (ratio > 0.45f) R.color.white else R.color.colorTextMuted, true)
            cell.gravity = Gravity.CENTER; cell.layoutParams = lp(-1, dp(34))
            val s = GradientDrawable(); s.cornerRadius = dpf(8f)
            // Any day with at least one session is at least 22% opaque, so a single session still
            // stands out from the bordered empty cells.
            if (count > 0) s.setColor(Color.argb(((0.22f + ratio * 0.78f) * 255).toInt(), 124, 58, 237))
            else { s.setColor(c.col(R.color.colorBgInput)); s.setStroke(dp(1), c.col(R.color.colorBorder)) }
            // Today's cell gets a 2dp stroke. This replaces the 1dp border an empty day received
            // above, so today stays marked whatever its count.
            if (day.int("day") == month.int("todayDay")) s.setStroke(dp(2), Color.parseColor("#a855f7"))
            // Future days stay in the grid at reduced opacity to keep the calendar shape intact.
            cell.background = s; if (day.bool("future")) cell.alpha = 0.45f; cells.add(cell)
        }
        // Seven per row matches the seven weekday header cells added first.
        val calGrid = c.grid(cells, 7, 6); calGrid.setPadding(0, dp(10), 0, 0); cal.addView(calGrid); content.addView(cal)

        // تحلیلِ زمان‌بندی: کجا رفت وقتت
        val splitCard = c.card()
        splitCard.addView(c.title("⏳ این هفته وقتت کجا رفت؟", 14.5f))
        // Subjects with zero minutes are dropped here. They therefore never enter subjectMap and
        // are treated as untouched further down.
        val counts = d.arr("bySubject").objs().filter { it.int("minutes") > 0 }.toMutableList()
        val groups = mapOf(
            "تجربی" to listOf("زیست‌شناسی", "شیمی", "فیزیک", "ریاضی", "زمین‌شناسی"),
            "ریاضی" to listOf("ریاضیات", "فیزیک", "شیمی"),
            "انسانی" to listOf("ریاضی و آمار", "ادبیات فارسی", "عربی", "علوم اجتماعی", "روان‌شناسی", "تاریخ و جغرافیا", "فلسفه و منطق", "اقتصاد")
        )[field] ?: listOf("ریاضی", "فیزیک", "شیمی", "زیست‌شناسی")
        // When no subject has minutes, only an explanatory note is shown and no zero-subject
        // warning appears.
        if (counts.isEmpty()) {
            splitCard.addView(c.muted("این هفته هنوز پومودورویی ثبت نشده. موقعِ شروعِ هر پومودورو درسش رو انتخاب کن تا اینجا ببینی وقتت کجا رفته."))
        } else {
            // If the server repeats a subject name, the last entry wins in this map.
            val subjectMap = counts.associateBy { it.str("subject") }
            // Every subject expected for the field gets a row, even at 0 minutes, so gaps are
            // visible.
            val rows = groups.map { name -> Triple(name, subjectMap[name]?.int("minutes") ?: 0, subjectMap[name]?.int("count") ?: 0) }
                .toMutableList()
            // Subjects outside the expected list, including blank ones, are appended with their
            // own minutes and counts.
            for (o in counts) { val name = o.str("subject"); if (name !in groups) rows.add(Triple(name, o.int("minutes"), o.int("count"))) }
            rows.sortByDescending { it.second }
            // Bars are relative to the largest row. For example, with 90 minutes at the top, a
            // subject with 45 minutes fills half its bar.
            val rowMax = max(1, rows.maxOfOrNull { it.second } ?: 0)
            for ((lessonName, minutes, times) in rows) {
                // Red bold text marks only expected subjects with no time. An unexpected subject
                // can't reach this state because zero-minute entries were filtered out.
                val zero = minutes == 0 && (groups.contains(lessonName))
                val row = c.hbox(); row.setPadding(0, dp(6), 0, 0)
                val name = c.text(lessonName.ifBlank { "بدون درس" }, 12f, if (zero) R.color.colorRed else R.color.colorTextSecondary, zero)
                name.layoutParams = lp(dp(100)); row.addView(name)
                // A blank subject name, or the literal other-subject name, gets the slate drawable
                // instead of the primary one.
                val bar = c.progressBar(minutes.toFloat() / rowMax,
                    if (lessonName.isNotBlank() && lessonName != "سایر") R.drawable.bg_button_primary else R.drawable.bg_tile_slate, 14)
                bar.layoutParams = lp(0, dp(14), 1f); row.addView(bar)
                // fmtMin switches units at an hour, so 45 reads as minutes and 90 reads as 1.5
                // hours.
                val amount = c.text(if (minutes == 0) "۰" else fmtMin(minutes), 11.5f, bold = true)
                // The session count is exposed only through the content description, for
                // accessibility services.
                amount.layoutParams = lp(dp(70)); amount.gravity = Gravity.END; amount.contentDescription = "${times.fa()} پومودورو"
                row.addView(amount); splitCard.addView(row)
            }
            // درس‌های پروفایلت که این هفته هیچ‌وقت ننگرفتند
            val zero = groups.filter { it !in subjectMap }
            // The warning lists every expected subject missing from subjectMap, joined with a
            // Persian comma.
            if (zero.isNotEmpty()) {
                val nudge = c.secondary("⚠️ ${zero.joinToString("، ")} این هفته هیچ وقتی نگرفته — یه پومودورو براش بذار؟", 12.5f)
                nudge.setBackgroundResource(R.drawable.bg_option_default); nudge.setPadding(dp(12), dp(10), dp(12), dp(10))
                nudge.layoutParams = lp().also { it.topMargin = dp(10) }; splitCard.addView(nudge)
            }
        }
        content.addView(splitCard)

        // نشان‌های ساعتِ مطالعه
        val achievements = listOf(10 to "🌱", 50 to "📘", 100 to "🎓", 250 to "🚀", 500 to "👑")
        val tiles = achievements.map { (hoursGoal, emoji) ->
            val tile = c.vbox(4, 8, R.drawable.bg_option_default); tile.gravity = Gravity.CENTER
            val e = c.text(emoji, 22f); e.gravity = Gravity.CENTER; tile.addView(e)
            val t = c.text("${hoursGoal.fa()} ساعت", 10.5f, bold = true); t.gravity = Gravity.CENTER; tile.addView(t)
            if (hours < hoursGoal) tile.alpha = 0.4f; tile
        }
        val achieveCard = c.card()
        achieveCard.addView(c.title("⏱ نشان‌های ساعتِ مطالعه", 14.5f))
        val grid = c.grid(tiles, 5, 6); grid.setPadding(0, dp(10), 0, 0); achieveCard.addView(grid)
        // next is the lowest goal not yet reached and last is the highest goal already passed.
        // Both rely on the list being in ascending order.
        val next = achievements.firstOrNull { hours < it.first }
        val last = achievements.lastOrNull { hours >= it.first }
        if (next != null) {
            val prev = last?.first ?: 0
            // Progress runs only over the gap between the two badges. At 30 hours, prev is 10 and
            // next is 50, so the bar shows (30 − 10) / (50 − 10) = 0.5. Below 10 hours, prev falls
            // back to 0.
            val prog = c.progressBar(((hours - prev) / (next.first - prev)).toFloat())
            prog.layoutParams = lp(-1, dp(8)).also { p -> p.topMargin = dp(6) }; achieveCard.addView(prog)
            val left = next.first - hours
            // With less than an hour left, the hint uses minutes: 0.4 hours becomes fmtMin(24).
            // Otherwise the hours are rounded up, so 3.2 hours left reads as 4.
            val hint = c.muted("${if (left < 1) fmtMin((left * 60).toInt()) else "${kotlin.math.ceil(left).toInt().fa()} ساعت"} دیگه تا نشانِ «${next.first.fa()} ساعت» ${next.second}", 12f)
            hint.setPadding(0, dp(6), 0, 0); achieveCard.addView(hint)
        } else achieveCard.addView(c.muted("همه‌ی نشان‌ها رو گرفتی 👑"))
        content.addView(achieveCard)

        // حواس‌پرتی این ماه + تحلیل
        val distCard = c.card(); distCard.addView(c.title("📵 بیشترین حواس‌پرتی‌هات (این ماه)", 14.5f))
        // categorize returns categories already sorted by count, highest first.
        val categorized = categorize(d.arr("monthDistractions").strs())
        if (categorized.isNotEmpty()) {
            // Because of that order, the first count is the maximum, and every bar is drawn
            // relative to it.
            val dmax = categorized.first().second
            for ((catKey, categoryCount) in categorized) {
                val row = c.hbox(); row.setPadding(0, dp(6), 0, 0)
                val label = c.text(catKey.label, 12f, R.color.colorTextSecondary); label.layoutParams = lp(dp(130)); row.addView(label)
                val barView = c.progressBar(categoryCount.toFloat() / dmax, R.drawable.bg_button_danger, 12); barView.layoutParams = lp(0, dp(12), 1f); row.addView(barView)
                val number = c.text(categoryCount.fa(), 12f, bold = true); number.layoutParams = lp(dp(32)); number.gravity = Gravity.END; row.addView(number)
                distCard.addView(row)
            }
            // The catch-all category has a blank tip, so when it ranks first the tip goes to the
            // next most frequent real category.
            val topKey = categorized.firstOrNull { it.first.tip.isNotBlank() }
            if (topKey != null) {
                val (key, _) = topKey
                // substringAfter(' ') drops the emoji prefix of the label and keeps the words
                // after the first space.
                val tip = c.secondary("💡 ${key.label.substringAfter(' ')} بیشترین حواس‌پرتیته — ${key.tip}", 12.5f)
                tip.setBackgroundResource(R.drawable.bg_option_default); tip.setPadding(dp(12), dp(10), dp(12), dp(10))
                tip.layoutParams = lp().also { it.topMargin = dp(10) }; distCard.addView(tip)
            }
        } else distCard.addView(c.muted("این ماه هنوز حواس‌پرتی‌ای یادداشت نکردی. حینِ پومودورو هر چی حواستو پرت کرد رو یادداشت کن تا اینجا الگوش رو ببینی."))
        content.addView(distCard)

        // آخرین پومودوروها
        val histCard = c.card(); histCard.addView(c.title("🕓 تاریخچه‌ی اخیر", 14.5f))
        // The placeholder appears only for an empty list. The loop below then adds nothing.
        if (sessions.isEmpty()) histCard.addView(c.muted("هنوز پومودورویی کامل نکردی"))
        for (s in sessions) {
            val box = c.hbox(); box.setBackgroundResource(R.drawable.bg_option_default)
            box.setPadding(dp(12), dp(9), dp(12), dp(9))
            box.layoutParams = lp().also { p -> p.topMargin = dp(7) }
            val left = c.vbox(); left.layoutParams = lp(0, -2, 1f)
            // Blank subject or task parts are dropped before joining, so a lone task has no
            // dangling separator. If both are blank, a fallback title is used.
            val label = listOf(s.str("subject"), s.str("task")).filter { it.isNotBlank() }.joinToString(" — ").ifBlank { "بدون عنوان" }
            val titleText = c.text(label, 13f, bold = true); titleText.maxLines = 1; left.addView(titleText)
            left.addView(c.muted(faDate(s.str("completedAt")), 11f)); box.addView(left)
            val mins = c.text("${s.int("durationMinutes").fa()} دقیقه", 12f, R.color.colorPrimaryLight, true)
            mins.layoutParams = lp(-2); box.addView(mins); histCard.addView(box)
        }
        content.addView(histCard)
    }

    /**
     * Builds one summary tile: a large value above a muted caption, on the glass tile background.
     */
    private fun statBox(v: String, label: String): LinearLayout {
        val c = this; val b = c.vbox(8, 12, R.drawable.bg_glass_tile); b.gravity = Gravity.CENTER
        val num = c.text(v, 22f, R.color.colorPrimaryLight, true); num.gravity = Gravity.CENTER; b.addView(num)
        val lab = c.muted(label, 11.5f); lab.gravity = Gravity.CENTER; b.addView(lab); return b
    }

    /**
     * Whole minutes below an hour; otherwise a fractional hour count, so 90 becomes 1.5.
     */
    private fun fmtMin(m: Int) = if (m < 60) "${m.fa()} دقیقه" else "${faNum(m / 60.0)} ساعت"

    /** تاریخِ ISO میلادی را به خوانشِ جلالی (fa_IR) با ساعت تبدیل می‌کند. */
    private fun faDate(iso: String): String = runCatching {
        // A string that Instant.parse rejects lands in getOrDefault and shows its first 10
        // characters.
        val instant = Instant.parse(iso)
        // On API 26 and above the instant is formatted with the Persian calendar in the Tehran
        // zone. Older devices show the raw first 10 characters.
        if (android.os.Build.VERSION.SDK_INT >= 26) SimpleDateFormat("d MMMM، HH:mm", ULocale("fa_IR@calendar=persian")).apply {
            timeZone = TimeZone.getTimeZone("Asia/Tehran")
        }.format(java.util.Date(instant.toEpochMilli()))
        else iso.take(10)
    }.getOrDefault(iso.take(10))

    /**
     * Each note is counted once, under the first matching category or the catch-all, and the
     * counts come back sorted by frequency.
     */
    private fun categorize(events: List<String>): List<Pair<DistCat, Int>> {
        // The catch-all is created fresh on each call. Because DistCat is a data class, map keys
        // compare by value, so all unmatched notes add to one entry.
        val other = DistCat("other", "🔹 بقیه", emptyList(), ""); val counts = mutableMapOf<DistCat, Int>()
        // Example: a note containing the people word that begins with the food word for water
        // matches both. The food match is suppressed because the longer people word also occurs in
        // the note, so the note counts under people.
        for (event in events) {
            // A word matches anywhere inside the note, unless a longer keyword containing it also
            // matches there. When several categories match, the one listed first in cats wins,
            // and a note that matches none is counted under other.
            val hit = cats.firstOrNull { it.words.any { w -> event.contains(w) && cats.none { o -> o.words.any { l -> l.length > w.length && l.contains(w) && event.contains(l) } } } } ?: other
            counts[hit] = (counts[hit] ?: 0) + 1
        }
        // The sort is stable, so categories with equal counts keep the order in which they were
        // first seen.
        return counts.entries.map { it.key to it.value }.sortedByDescending { it.second }
    }

    /**
     * Reads the daily goal from the pomodoro settings and pairs the atom drawing with a hint about
     * today's progress.
     */
    private fun atomCard(done: Int): LinearLayout {
        val c = this; val card = c.card(); val settings = PomodoroEngine.settings(c)
        card.addView(c.title("اتمِ امروزت", 15f))
        val view = AtomView(c); view.goal = settings.dailyGoal; view.done = done
        val p = lp(dp(200), dp(200)); p.gravity = Gravity.CENTER_HORIZONTAL; view.layoutParams = p
        card.addView(view)
        // Example with a goal of 8: 3 done gives "3 of 8, 5 more", and 10 done reports the atom
        // complete plus 2 bonus electrons.
        val hint = when {
            done == 0 -> "امروز هنوز الکترونی نساختی — هر پومودوروی کامل یه الکترون به اتمت اضافه می‌کنه."
            done < settings.dailyGoal -> "${done.fa()} از ${settings.dailyGoal.fa()} پومودورو — ${(settings.dailyGoal - done).fa()} الکترونِ دیگه تا کامل‌شدنِ اتمِ امروز."
            else -> "🎉 اتمِ امروزت کامل شد" + if (done > settings.dailyGoal) " و ${(done - settings.dailyGoal).fa()} الکترونِ جایزه هم ساختی" else ""
        }
        val hintView = c.secondary(hint); hintView.gravity = Gravity.CENTER
        card.addView(hintView)
        return card
    }
}
