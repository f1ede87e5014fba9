/*
 * Adds session timing, per-question doubt marks, wrong-answer reasons and post-result analysis to
 * an answer-sheet screen, keeping all of it as mutable state in one instance shared by the entry
 * and result phases. load fetches the pacing table, the profile field, past summaries and the
 * streak in one coroutine; attachSetup lets the user turn exam mode on and pick a subject.
 * onEntryStart starts a one-second main-looper tick that drives the clock and raises the time-up
 * dialog, and onEntryFinished stops it and fixes duration and overtime. submitBody copies these
 * values into the submit payload, onSaved stores the server id and uploads reasons, and
 * attachResult builds the result cards from a Sheet.
 */
package ir.melmeno.app.ui.answersheet

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.*
import ir.melmeno.app.ui.widget.*
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/**
 * قابلیت‌های جدید پاسخ‌نامه:
 *  - اثبات رکورد شخصی + آمادگیِ کنکوری → کارت استوری
 *  - سرِ جلسه با تایمر (حالتِ شبیه‌سازی با زمانِ رسمی + هشدار وقتِ تموم)
 *  - نشانه‌گذاریِ سوالِ شک‌دار + تحلیلِ منصفانه
 *  - دلیلِ سوالِ غلط (بی‌دقتی/بلد نبودن/کمبود وقت) با خلاصهٔ الگو
 *  - پیشرفتِ تاریخی (مینی‌چارت)
 */
class AnswerSheetExtras(
    private val a: Activity,
    private val scope: LifecycleCoroutineScope,
) {
    // --- داده ---
    private var track = ""
    /**
     * Raw pacing response; subjects() reads the array stored under track from it, so both must
     * have loaded before any subject list is non-empty.
     */
    private var pacing: JsonObject? = null
    /**
     * Past sheet summaries, reloaded after each save; recordText and progress keep only entries
     * with the same trimmed exam name and an id other than savedId.
     */
    var summary: List<JsonObject> = emptyList(); private set

    /**
     * Stays null until onSaved, and a pending reason upload sends nothing while it is null.
     */
    var savedId: String? = null          // شناسهٔ پاسخ‌نامهٔ ثبت‌شده روی سرور
    /**
     * Streak object captured by load and after each onSaved, so the streak toast fires only on the
     * change from not done to done today.
     */
    private var streakBefore: JsonObject? = null

    // --- سرِ جلسه ---
    private var entryStart = 0L
    /**
     * Whole seconds from entryStart to onEntryFinished; it is set only once per entry because
     * onEntryStart puts it back to null.
     */
    var durationSeconds: Int? = null; private set
    private var examMode = false
    private var examSubject: String? = null
    /**
     * timeLimit is the allowed seconds, or 0 when exam mode is off; overtime is the seconds past
     * that limit, computed in onEntryFinished.
     */
    private var timeLimit = 0; private var overtime = 0
    private var entryClock: TextView? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The tick keeps running after the limit passes, so this flag limits the time-up dialog to
     * once per entry.
     */
    private var timeUpShown = false
    private var onTimeUpFinish: (() -> Unit)? = null
    /**
     * Reposts itself every 1000 ms on the main looper until removeCallbacks; if entryClock is null
     * it returns before reposting, which ends the loop.
     */
    private val tick = object : Runnable {
        override fun run() {
            val tv = entryClock ?: return
            // Elapsed time comes from the wall clock rather than a tick count, so late ticks do
            // not accumulate drift.
            val el = ((System.currentTimeMillis() - entryStart) / 1000).toInt()
            if (examMode && timeLimit > 0) {
                val remain = timeLimit - el
                // Example: timeLimit 300 and el 75 give remain 225, shown as 03:45; a negative
                // remain switches to the overtime text in red.
                if (remain >= 0) tv.text = "⏱ ${fa(fmt(remain))} مونده · ${examSubject ?: ""}"
                else { tv.text = "⏰ ${fa(fmt(-remain))} زمانِ اضافه"; tv.setTextColor(col(a, R.color.colorRed)) }
                // The check uses <= 0, so reaching exactly zero also triggers the dialog.
                if (remain <= 0 && !timeUpShown) { timeUpShown = true; timeUp() }
            } else tv.text = "⏱ ${fa(fmt(el))}"
            handler.postDelayed(this, 1000)
        }
    }

    // --- شک + دلیل ---
    val doubts = mutableSetOf<Int>()
    /**
     * Question number to one reason key from reasonDefs; a question holds at most one reason.
     */
    val reasons = mutableMapOf<Int, String>()
    /**
     * Pending debounced upload, replaced on every reason change.
     */
    private var reasonSave: Runnable? = null
    /**
     * Key and label pairs; their order sets the chip order and the summary order before it is
     * sorted by count.
     */
    private val reasonDefs = listOf(
        "careless" to "😵 بی‌دقتی", "unknown" to "📚 بلد نبودم",
        "time" to "⏱ وقت کم آوردم",
    )

    /** بارگذاریِ زمان‌بندیِ کنکور، رشته، سابقهٔ پاسخ‌نامه‌ها و زنجیرهٔ تمرین */
    fun load() {
        // The four requests run one after another in a single coroutine, so pacing and track may
        // still be empty when attachSetup first paints.
        scope.launch {
            pacing = Api.get(a, "api/answersheet/konkur-pacing").obj
            track = Api.get(a, "api/student/profile").obj.str("field")
            summary = Api.get(a, "api/answersheet/my-summary").arr?.objs() ?: emptyList()
            streakBefore = Api.get(a, "api/pomodoro/stats").obj.obj("streak")
        }
    }

    /**
     * Subject objects of the pacing table for the current track.
     */
    private fun subjects(): List<JsonObject> = pacing.arr(track).objs()
    /**
     * Official seconds per question for a subject, or null when the subject is not found or has no
     * questions.
     */
    private fun officialSec(subject: String?): Double? {
        val s = subjects().find { it.str("subject") == subject } ?: return null
        val q = s.int("questions"); if (q <= 0) return null
        // Example: 25 minutes for 20 questions gives 1500 / 20 = 75 seconds per question.
        return s.int("minutes") * 60.0 / q
    }

    // ================= UI: راه‌اندازی اولیهٔ جلسه =================
    /** کارتِ «حالتِ شبیه‌سازی + انتخابِ درس» — بالای ورودی‌ها */
    fun attachSetup(container: LinearLayout, beforeView: View) {
        // The tag marks the setup card so it can be found inside the container.
        val box = a.card(14, 12).apply {
            tag = "exam_cfg"
            (layoutParams as LinearLayout.LayoutParams).topMargin = dp(a, 12)
        }
        val head = a.hbox()
        head.addView(title(a, "⏱ حالتِ سرِ جلسه", 14.5f).apply { layoutParams = lp(0, -2, 1f) })
        val toggle = a.chip("خاموش", false)
        head.addView(toggle)
        box.addView(head)
        box.addView(muted(a, "با زمانِ رسمیِ دفترچه‌ی کنکور تست بزن؛ وقتی وقت تموم بشه خبرت می‌کنیم.", 12f))
        val chips = a.hbox()
        val scroll = hscroll(a, chips).apply { visibility = View.GONE; setPadding(0, dp(a, 8), 0, 0) }
        box.addView(scroll)

        // Rebuilds the whole chip row on every call; the chip whose name equals examSubject is
        // shown as selected.
        fun paint() {
            toggle.text = if (examMode) "روشن" else "خاموش"
            toggle.setBackgroundResource(if (examMode) R.drawable.bg_button_primary else R.drawable.bg_pill_neutral)
            toggle.setTextColor(col(a, if (examMode) R.color.white else R.color.colorTextSecondary))
            scroll.visibility = if (examMode) View.VISIBLE else View.GONE
            chips.removeAllViews()
            val subs = subjects()
            // Shown only in exam mode when the track has no subjects, so an empty row is not left
            // without explanation.
            if (examMode && subs.isEmpty()) chips.addView(muted(a,
                "رشته‌ت توی پروفایل ثبت نشده — اول رشته‌ت رو توی پروفایل مشخص کن.", 12f))
            subs.forEach { s ->
                val name = s.str("subject")
                chips.addView(a.chip(name, examSubject == name) { examSubject = name; paint() })
            }
        }
        // Turning the mode on picks the first subject if none is chosen; turning it off leaves
        // examSubject as it was.
        toggle.setOnClickListener { examMode = !examMode; if (examMode && examSubject == null) examSubject = subjects().firstOrNull()?.str("subject"); paint() }
        paint()
        // Inserted just before beforeView; if that view is not a child, indexOfChild gives -1,
        // which is raised to 0, the top.
        container.addView(box, container.indexOfChild(beforeView).coerceAtLeast(0))
    }

    // ================= سر جلسه / زمان =================
    /** صدا زده می‌شه وقتی پاسخ‌نامهٔ ورودی باز شد */
    fun onEntryStart(total: Int, entryContainer: LinearLayout, finish: () -> Unit) {
        // Resets all per-entry state, so answers from a previous entry do not leak into this one.
        entryStart = System.currentTimeMillis(); durationSeconds = null
        doubts.clear(); reasons.clear(); savedId = null
        timeUpShown = false; overtime = 0; onTimeUpFinish = finish
        // Example: 75 seconds per question and total 20 give 1500 seconds; an unknown subject
        // falls back to 60 seconds per question, so 1200.
        timeLimit = if (examMode) ((officialSec(examSubject) ?: 60.0) * total).toInt() else 0
        // ساعت
        entryContainer.findViewWithTag<View>("clock")?.let { entryContainer.removeView(it) }
        val clock = title(a, "", 18f).apply {
            tag = "clock"; gravity = Gravity.CENTER; setBackgroundResource(R.drawable.bg_card)
            setPadding(0, dp(a, 10), 0, dp(a, 10))
            layoutParams = lp().apply { setMargins(dp(a, 12), dp(a, 4), dp(a, 12), dp(a, 10)) }
        }
        entryContainer.addView(clock, 0)
        entryClock = clock
        // Removing before posting keeps a single tick loop when onEntryStart is called again.
        handler.removeCallbacks(tick); handler.post(tick)
    }

    /**
     * Minutes are not wrapped into hours: 3725 seconds formats as 62:05.
     */
    private fun fmt(s: Int) = "%02d:%02d".format(s / 60, s % 60)

    private fun timeUp() {
        // Any exception from building or showing the dialog is swallowed; timeUp runs before the
        // repost in tick, so an escaping exception would stop the clock.
        try {
            AlertDialog.Builder(a)
                .setTitle("⏰ وقت تموم شد!")
                .setMessage("سرِ جلسه‌ی واقعی الان باید برگه رو تحویل بدی. می‌تونی ادامه بدی ولی زمانِ اضافه جدا ثبت می‌شه.")
                .setPositiveButton("پایان و تصحیح") { _, _ -> onTimeUpFinish?.invoke() }
                .setNegativeButton("ادامه می‌دم", null)
                .show()
        } catch (_: Exception) {}
    }

    /** صدا زده می‌شه وقتی پاسخ‌ها ثبت شد */
    fun onEntryFinished() {
        handler.removeCallbacks(tick)
        // Measured only if not already set and an entry has started; after reset entryStart is 0,
        // so duration stays null.
        if (durationSeconds == null && entryStart > 0) durationSeconds = ((System.currentTimeMillis() - entryStart) / 1000).toInt()
        // Example: limit 1200 and duration 1350 give overtime 150; finishing early gives 0.
        if (examMode && timeLimit > 0) overtime = maxOf(0, (durationSeconds ?: 0) - timeLimit)
    }

    // ================= شک + دلیل (کنار هر سوال) =================
    /** دکمهٔ کوچک 🤔 روی هر سطر */
    fun doubtToggle(num: Int): TextView {
        // Each button reads and writes the shared doubts set, so the mark survives when rows are
        // rebuilt.
        val tv = TextView(a).apply {
            text = "🤔"; textSize = 14f; gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(dp(a, 34), dp(a, 30))
            contentDescription = "شک داشتم"
        }
        fun paint() {
            val on = num in doubts
            tv.setBackgroundResource(if (on) R.drawable.bg_option_selected else 0)
            tv.alpha = if (on) 1f else 0.45f
        }
        paint()
        tv.setOnClickListener { if (num in doubts) doubts.remove(num) else doubts.add(num); paint() }
        return tv
    }

    /**
     * Debounces reason uploads: every call cancels the pending runnable, so the request goes out
     * 800 ms after the last change.
     */
    private fun scheduleSave() {
        reasonSave?.let { handler.removeCallbacks(it) }
        reasonSave = Runnable {
            val id = savedId ?: return@Runnable
            scope.launch {
                // Keys become strings for the JSON object, and the whole map is sent each time, so
                // cleared reasons are missing from the body.
                Api.put(a, "api/answersheet/$id/wrong-reasons", json("reasons" to reasons.mapKeys { it.key.toString() }))
            }
        }
        handler.postDelayed(reasonSave!!, 800)
    }

    /** بعد از ثبتِ پاسخ‌نامه: ذخیرهٔ دلیل‌ها، اعلامِ زنجیرهٔ تمرین و تازه‌کردنِ سابقه */
    fun onSaved(id: String?) {
        savedId = id
        // Reasons picked before the id existed were skipped by the debounce, so they are uploaded
        // now.
        if (reasons.isNotEmpty()) scheduleSave()
        scope.launch {
            val now = Api.get(a, "api/pomodoro/stats").obj.obj("streak")
            val before = streakBefore
            // Toasts only when today is done now and was not done in the streak stored before this
            // save.
            if (now != null && now.bool("doneToday") && (before == null || !before.bool("doneToday"))) {
                val n = now.int("current")
                toast(a, if (n > 1) "🔥 زنجیره‌ت شد ${fa(n)} روز! همین‌طور ادامه بده."
                else "🔥 اولین روزِ زنجیره‌ی تمرینت روشن شد!")
            }
            // Storing the new streak stops later saves on the same day from toasting again.
            streakBefore = now
            // The reloaded summary includes this sheet; the savedId filters keep it out of
            // comparisons.
            summary = Api.get(a, "api/answersheet/my-summary").arr?.objs() ?: emptyList()
        }
    }

    // ================= بدنهٔ submit =================
    fun submitBody(base: JsonObject): JsonObject {
        // Exam fields are added only in exam mode, and doubtful is sent as a list in ascending
        // order.
        base.put("durationSeconds", durationSeconds)
        if (track.isNotBlank()) base.put("track", track)
        base.put("doubtful", doubts.sorted())
        base.put("examMode", examMode)
        if (examMode) { base.put("timeLimitSeconds", timeLimit); base.put("overtimeSeconds", overtime); base.put("konkurSubject", examSubject) }
        return base
    }

    // ================= نمایش نتایج بعد از ثبت =================
    /** بعد از ثبت، زیر برگهٔ نتیجه «رکورد + سرعت + تحلیلِ شک + دلیلِ غلط‌ها + پیشرفت + کارت استوری» اضافه می‌شه */
    fun attachResult(result: LinearLayout, after: View, sheet: Sheet) {
        // Removes the previous extras block by tag, so repeated calls replace the section instead
        // of adding another.
        result.findViewWithTag<View>("extras")?.let { result.removeView(it) }
        val wrap = a.vbox().apply { tag = "extras"; setPadding(0, dp(a, 10), 0, 0) }

        // Each builder returns null when it has nothing to show, and that card is skipped.
        record(sheet)?.let { wrap.addView(it) }
        pace(sheet)?.let { wrap.addView(it) }
        doubtAnalysis(sheet)?.let { wrap.addView(it) }
        reasonsBox(sheet)?.let { wrap.addView(it) }
        progress(sheet)?.let { wrap.addView(it) }
        wrap.addView(button(a, "📸 کارتِ استوری", R.drawable.bg_button_primary) {
            // After onSaved, streakBefore holds the latest streak, so the card shows the current
            // count.
            StoryCard(a, sheet, recordText(sheet), streakBefore.int("current")).open()
        }.apply { layoutParams = lp().apply { topMargin = dp(a, 6) } })

        // Placed right after `after`; if it is not a child the index is -1 + 1 = 0, the top.
        result.addView(wrap, result.indexOfChild(after) + 1)
    }

    /**
     * Seconds per question for a past summary; a missing duration reads as -1, so the result is
     * null.
     */
    private fun spq(s: JsonObject): Double? {
        val d = s.int("durationSeconds", -1); val t = s.int("totalQuestions")
        return if (d > 0 && t > 0) d.toDouble() / t else null
    }

    /** متن رکوردِ جدید (یا null) */
    private fun recordText(sheet: Sheet): String? {
        val olds = summary.filter { it.str("examName").trim() == sheet.examName.trim() && it.str("_id") != savedId }
        if (olds.isEmpty()) return null
        // Percent is stored as a string; a value that cannot be parsed counts as 0.
        val best = olds.maxOf { it.str("percent").toDoubleOrNull() ?: 0.0 }
        // Compared at one decimal: 72.34 and 72.30 both round to 723, so there is no record, while
        // 72.36 rounds to 724 and counts.
        if ((sheet.percent * 10).roundToLong() > (best * 10).roundToLong())
            return "رکوردِ درصد: ${faNum(best)}٪ ← ${faNum(sheet.percent)}٪"
        // Speed is checked only when percent is not a record, and the sheet must be more than 3%
        // faster: against a best of 50 seconds, cur must be below 48.5.
        sheet.duration?.let { d ->
            val cur = d.toDouble() / sheet.total
            val bestSpq = olds.mapNotNull { spq(it) }.minOrNull()
            if (bestSpq != null && cur < bestSpq * 0.97)
                return "رکوردِ سرعت: ${faNum(bestSpq)} ← ${faNum(cur)} ثانیه برای هر سوال"
        }
        return null
    }

    /**
     * The card appears only when recordText finds a new record.
     */
    private fun record(sheet: Sheet): View? {
        val txt = recordText(sheet) ?: return null
        return a.vbox(16, 14, R.drawable.bg_tile_pink).apply {
            layoutParams = lp().apply { bottomMargin = dp(a, 12) }
            addView(a.text("🏆 رکوردِ جدید!", 17f, R.color.white, true))
            addView(a.text("بهترین نتیجه‌ت توی «${sheet.examName}» — $txt", 13f, R.color.white))
        }
    }

    private fun pace(sheet: Sheet): View? {
        val dur = sheet.duration
        // Needs a positive duration and question count, otherwise there is no pace card.
        if (dur == null || dur <= 0 || sheet.total <= 0) return null
        val mine = dur.toDouble() / sheet.total
        val box = a.card()
        box.addView(title(a, "⚡ سرعتِ پاسخ‌دهی", 15f))
        box.addView(secondary(a, "تو برای هر سوال به‌طورِ میانگین ${secLabel(mine)} وقت گذاشتی (کل: ${fa(fmt(dur))}).", 12.5f))
        // Overtime is reported only in exam mode when it is above zero.
        if (examMode && overtime > 0) box.addView(a.text("⏰ ${fa(fmt(overtime))} بیشتر از وقتِ رسمی", 12.5f, R.color.colorRed, true))
        val subs = subjects()
        if (subs.isNotEmpty()) {
            box.addView(muted(a, "مقایسه با زمانِ رسمیِ کنکورِ $track:", 12f).apply { setPadding(0, dp(a, 8), 0, dp(a, 2)) })
            subs.forEach { s ->
                val off = s.int("minutes") * 60.0 / maxOf(1, s.int("questions"))
                // Example with off 75: mine 60 gives 0.8 (green), 80 gives 1.07 (orange), 90 gives
                // 1.2 (red).
                val r = mine / off
                val (emo, colr, lbl) = when {
                    r <= 0.9 -> Triple("🚀", R.color.colorGreen, "عالی")
                    r <= 1.1 -> Triple("👍", R.color.colorOrange, "خوب")
                    else -> Triple("🐢", R.color.colorRed, "بیشتر تمرین کن")
                }
                box.addView(a.hbox().apply {
                    setBackgroundResource(R.drawable.bg_option_default)
                    setPadding(dp(a, 10), dp(a, 8), dp(a, 10), dp(a, 8))
                    layoutParams = lp().apply { topMargin = dp(a, 6) }
                    addView(a.text(s.str("subject"), 12.5f, bold = true).apply { layoutParams = lp(0, -2, 1f) })
                    addView(muted(a, "کنکور ${secLabel(off)}", 11.5f).apply { layoutParams = lp(-2); setPadding(0, 0, dp(a, 8), 0) })
                    addView(a.text("$emo $lbl", 12f, colr, true).apply { layoutParams = lp(-2) })
                })
            }
        }
        return box
    }

    /**
     * Under a minute the value is rounded seconds; otherwise it is minutes, so 90 seconds becomes
     * 1.5 minutes.
     */
    private fun secLabel(sec: Double) = if (sec < 60) "${fa(sec.roundToLong())} ثانیه" else "${faNum(sec / 60)} دقیقه"

    private fun doubtAnalysis(sheet: Sheet): View? {
        if (doubts.isEmpty()) return null
        // A doubted question counts as right only when answered and equal to the key; an answered
        // question with no key entry is counted in neither ok nor bad.
        val ok = doubts.count { sheet.answers[it] != null && sheet.answers[it] == sheet.key[it] }
        val bad = doubts.count { sheet.answers[it] != null && sheet.key[it] != null && sheet.answers[it] != sheet.key[it] }
        val box = a.card()
        box.addView(title(a, "🤔 سوال‌هایی که شک داشتی", 15f))
        val row = a.hbox().apply { setPadding(0, dp(a, 8), 0, dp(a, 4)) }
        listOf(Triple(doubts.size, "سوالِ شک‌دار", R.color.colorTextPrimary),
            Triple(ok, "درست", R.color.colorGreen), Triple(bad, "غلط", R.color.colorRed)).forEach { (n, l, c) ->
            row.addView(a.vbox(4, 8, R.drawable.bg_option_default).apply {
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply { marginEnd = dp(a, 6) }
                addView(a.text(fa(n), 18f, c, true).apply { gravity = Gravity.CENTER })
                addView(muted(a, l, 11f).apply { gravity = Gravity.CENTER })
            })
        }
        box.addView(row)
        // Branch order matters: ok 0 and bad 0 hit the first case, ok 4 and bad 2 the second, ok 2
        // and bad 3 the third, and ok 3 and bad 2 fall to the last.
        box.addView(secondary(a, when {
            ok + bad == 0 -> "همه‌ی سوال‌های شک‌دار رو نزدی — تصمیمِ محتاطانه‌ای بود."
            ok >= bad * 2 -> "حدست خوب کار می‌کنه 👌 بیشترِ شک‌هات درست دراومد — به حسِ اولت بیشتر اعتماد کن."
            bad > ok -> "بیشترِ شک‌هات غلط دراومد ⚠️ توی آزمون‌های بعدی سوالِ شک‌دار رو با احتیاطِ بیشتری بزن (نمره‌ی منفی داره)."
            else -> "شک‌هات نصف‌نصف بوده — این سوال‌ها رو برای مرور علامت بزن."
        }, 12.5f))
        return box
    }

    private fun reasonsBox(sheet: Sheet): View? {
        // Wrong means answered, keyed and different, over the inclusive range from start to end.
        val wrongList = (sheet.start..sheet.end).filter {
            sheet.answers[it] != null && sheet.key[it] != null && sheet.answers[it] != sheet.key[it]
        }
        if (wrongList.isEmpty()) return null
        val box = a.card()
        box.addView(title(a, "🧐 چرا غلط زدی؟", 15f))
        box.addView(muted(a, "برای هر سوالِ غلط یه دلیل انتخاب کن تا ببینی بیشتر از کجا نمره از دست می‌دی.", 12f))
        val summaryBox = a.vbox()
        wrongList.forEach { q ->
            box.addView(a.vbox().apply {
                setPadding(0, dp(a, 8), 0, 0)
                addView(a.text("سوال ${fa(q)}", 12.5f, bold = true))
                val row = a.hbox()
                fun paint() {
                    row.removeAllViews()
                    reasonDefs.forEach { (k, lbl) ->
                        row.addView(a.chip(lbl, reasons[q] == k) {
                            // Tapping the selected chip clears the reason; tapping another
                            // replaces it.
                            if (reasons[q] == k) reasons.remove(q) else reasons[q] = k
                            // Each change repaints the chips and the summary, then restarts the
                            // upload debounce.
                            paint(); paintSummary(summaryBox, this@AnswerSheetExtras); scheduleSave()
                        })
                    }
                }
                paint()
                addView(hscroll(a, row))
            })
        }
        summaryBox.setPadding(0, dp(a, 8), 0, 0)
        box.addView(summaryBox)
        paintSummary(summaryBox, this)
        return box
    }

    /**
     * Counts each reason, drops zeros and sorts by count, largest first; bars are scaled to the
     * largest count, so counts 3 and 1 give 1.0 and 0.33.
     */
    private fun paintSummary(box: LinearLayout, extras: AnswerSheetExtras) {
        box.removeAllViews()
        if (extras.reasons.isEmpty()) return
        val counts = extras.reasonDefs.map { (k, lbl) -> lbl to extras.reasons.values.count { it == k } }
            .filter { it.second > 0 }.sortedByDescending { it.second }
        val max = counts.maxOf { it.second }
        counts.forEach { (lbl, n) ->
            box.addView(extras.a.hbox().apply {
                setPadding(0, dp(extras.a, 5), 0, 0)
                addView(extras.a.text(lbl, 12f).apply { layoutParams = lp(dp(extras.a, 110)) })
                addView(extras.a.progressBar(n.toFloat() / max, R.drawable.bg_button_primary, 10).apply { layoutParams = lp(0, dp(extras.a, 10), 1f) })
                addView(extras.a.text(fa(n), 12f, bold = true).apply { layoutParams = lp(dp(extras.a, 28)); gravity = Gravity.END })
            })
        }
    }

    private fun progress(sheet: Sheet): View? {
        // Past percents for the same exam in summary order, then the current percent, keeping the
        // last 12 values.
        val hist = (summary.filter { it.str("examName").trim() == sheet.examName.trim() && it.str("_id") != savedId }
            .map { it.str("percent").toDoubleOrNull() ?: 0.0 } + listOf(sheet.percent)).takeLast(12)
        // A chart and a change need at least two points.
        if (hist.size < 2) return null
        val box = a.card()
        box.addView(title(a, "📈 پیشرفتت توی «${sheet.examName}»", 15f))
        box.addView(LineChartView(a, hist).apply {
            layoutParams = lp(-1, dp(a, 170)).apply { topMargin = dp(a, 8) }
        })
        // Change from the previous value: 58 then 65 gives +7, shown green; a drop is shown red
        // with its magnitude.
        val d = hist.last() - hist[hist.size - 2]
        box.addView(secondary(a,
            if (d >= 0) "▲ ${faNum(d)} درصد نسبت به دفعه‌ی قبل" else "▼ ${faNum(-d)} درصد نسبت به دفعه‌ی قبل — اشکال نداره، دلیلِ غلط‌ها رو ببین",
            12.5f).apply { setTextColor(col(a, if (d >= 0) R.color.colorGreen else R.color.colorRed)) })
        return box
    }

    /** ریست برای ورودی جدید */
    fun reset() {
        // Clears per-entry state only; exam mode, the chosen subject and the clock view are kept.
        handler.removeCallbacks(tick); doubts.clear(); reasons.clear(); savedId = null
        durationSeconds = null; entryStart = 0L
    }

    /** نتیجهٔ یک پاسخ‌نامه */
    class Sheet(
        val examName: String, val total: Int, val start: Int, val end: Int,
        val answers: Map<Int, Int>, val key: Map<Int, Int>,
        val correct: Int, val wrong: Int, val blank: Int,
        val percent: Double, val raw: Double, val duration: Int?,
    )
}
