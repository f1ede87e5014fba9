/*
 * Shows an advisor one student's weekly plan and lets them mark parts complete, write feedback per
 * part and overall, pick a 1–5 rating, and save it all in one request. load fetches the plan and
 * pomodoro totals in parallel, stores them in fields, and builds the whole screen through render.
 * It then fetches linked answer sheets one at a time and repaints only the parts section. Every
 * edit writes straight into the shared plan JsonObject and sets dirty. renderStats and renderParts
 * rebuild their own containers from that object, and save later reads the same object back out.
 */
package ir.melmeno.app.ui.advisor

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.int_
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.openAttachment
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.progressBar
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Weekly plan review: completion stats, per-part checkbox toggles, inline
// answer sheet viewer, pomodoro stats, attachment opening, advisor note per
// part, overall rating (stars) & advisor note, and an unsaved-change
// back-guard for every mutable field.
class AdvisorProgressReportDetailActivity : GlassActivity() {

    /**
     * Intent extra key carrying the id of the schedule to show; onCreate closes the screen when it
     * is absent.
     */
    companion object { const val EXTRA_SCHEDULE_ID = "schedule_id" }

    private lateinit var scheduleId: String
    private lateinit var screen: Screen
    private var plan: JsonObject? = null
    /**
     * Filled from the pomodoro response on every load and replaced by an empty object when that
     * response has no object.
     */
    private var pomo: JsonObject = JsonObject()          // { "dayIdx-partIdx" : { count, minutes } }
    /**
     * Answer sheets cached by id across reloads, so each sheet is requested only until it loads
     * successfully.
     */
    private val sheets = HashMap<String, JsonObject>()
    /**
     * Set by every edit handler and cleared on load or a successful save; onBackPressed reads it.
     */
    private var dirty = false
    /**
     * Index into the plan's days array. Day tabs change it, and partCard uses it to build pomodoro
     * keys.
     */
    private var activeDay = 0   // preserved across stats/parts rebuilds

    /**
     * Star count from 0 to 5, which indexes ratingLabels directly; getOrElse falls back to an
     * empty label for any out-of-range value.
     */
    private var rating = 0
    private val ratingLabels = listOf("", "ضعیف", "متوسط", "خوب", "خیلی خوب", "عالی")

    /**
     * Containers created in render and kept so that renderStats and renderParts can redraw them in
     * place; both methods do nothing while these are null.
     */
    private var statsBox: LinearLayout? = null
    private var partsBox: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a schedule id nothing can be fetched, so the activity finishes before any UI is
        // built.
        scheduleId = intent.getStringExtra(EXTRA_SCHEDULE_ID) ?: run { finish(); return }
        screen = glassScreen("📊 گزارشِ پیشرفت")
        screen.refresh.setOnRefreshListener { load() }
        screen.headerActions.addView(headerIcon(R.drawable.ic_edit, "ویرایشِ برنامه") {
            AdvisorPlanEditor.open(this, scheduleId)
        })
        load()
    }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // Both requests start together and are awaited in turn, so the slower one sets the
            // total wait.
            val pD = async { Api.get(this@AdvisorProgressReportDetailActivity, "api/schedule/$scheduleId") }
            val cD = async { Api.get(this@AdvisorProgressReportDetailActivity, "api/pomodoro/by-schedule/$scheduleId") }
            val pR = pD.await()
            val cR = cD.await()
            // Pomodoro data is optional: a failed call leaves empty stats instead of blocking the
            // report.
            pomo = cR.obj ?: JsonObject()
            screen.refresh.isRefreshing = false
            // If the plan fails, only a toast is shown and any previously rendered content stays
            // on screen.
            val p = pR.obj ?: run { this@AdvisorProgressReportDetailActivity.toast(pR.message); return@launch }
            plan = p
            rating = p.int("advisorRating")
            // Server data has just replaced local state, so earlier unsaved edits no longer count
            // as pending.
            dirty = false
            screen.titleView.text = "📊 گزارش — ${p.str("student_first_name")}"
            render()
            // Lazily fetch linked answer sheets (once each)
            val allParts = p.arr("days").objs().flatMap { it.arr("parts").objs() }
            // Skips blank ids, ids already cached and duplicates shared by several parts. A failed
            // fetch is not cached and is retried on the next load.
            val ids = allParts.map { it.str("student_answersheet_id") }.filter { it.isNotBlank() && it !in sheets.keys }.distinct()
            for (id in ids) {
                val r = Api.get(this@AdvisorProgressReportDetailActivity, "api/answersheet/$id")
                r.obj?.let { sheets[id] = it }
            }
            // Cards drawn earlier showed a non-clickable placeholder for sheets that had not
            // arrived; this redraw swaps in their names and scores.
            if (sheets.isNotEmpty()) renderParts()   // repaint parts now that sheets arrived
        }
    }

    /**
     * A day's parts in stored order; indexes into this list are what save and the pomodoro keys
     * use.
     */
    private fun parts(day: JsonObject) = day.arr("parts").objs()
    /**
     * Parts with a blank subject count as empty slots. They are left out of stats, tabs and cards
     * but are still sent by save.
     */
    private fun real(p: JsonObject) = p.str("subject").isNotBlank()

    private fun render() {
        val ctx = this
        val p = plan ?: return
        screen.content.removeAllViews()

        // Meta line
        screen.content.addView(ctx.muted((listOf("هفته‌ی ${fa(p.str("start_date").replace('-', '/'))}")
            + listOf(p.str("field"), p.str("grade")).filter { it.isNotBlank() }).joinToString(" · "))
            .apply { setPadding(ctx.dp(4), 0, ctx.dp(4), ctx.dp(8)) })

        // The container is assigned to statsBox before renderStats runs, because renderStats
        // returns early while the field is null.
        screen.content.addView(ctx.vbox().also { statsBox = it }); renderStats()

        // Parts section (day tabs + list)
        screen.content.addView(ctx.vbox().also { partsBox = it }); renderParts()

        // Overall advisor note + rating
        val noteCard = ctx.card()
        noteCard.addView(ctx.title("💬 نظرِ کلیِ این هفته", 15f))
        val stars = ctx.hbox(Gravity.CENTER).apply { setPadding(0, ctx.dp(8), 0, ctx.dp(4)) }
        val starLbl = ctx.muted(ratingLabels.getOrElse(rating) { "" }).apply { gravity = Gravity.CENTER }
        for (i in 1..5) {
            val s = ctx.text("★", 30f).apply {
                setPadding(ctx.dp(6), 0, ctx.dp(6), 0)
                layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT)
                // Tapping star i sets the rating to i and repaints colours and label without
                // rebuilding the card.
                setOnClickListener { rating = i; dirty = true; paintRating(stars, this@AdvisorProgressReportDetailActivity, starLbl) }
            }
            stars.addView(s)
        }
        noteCard.addView(stars); noteCard.addView(starLbl)
        // Initial paint, so the stored rating from the plan appears before any tap.
        paintRating(stars, this, starLbl)
        val overall = ctx.input("نظر و توصیه‌ی کلی برای دانش‌آموز…", true).apply {
            // Text is set before the watcher is attached, so filling in the saved note does not
            // mark the screen dirty.
            setText(p.str("advisorNote"))
            layoutParams = lp().apply { topMargin = ctx.dp(8) }
            // The note is written straight into the plan object, which is where save reads
            // advisorNote from.
            addTextChangedListener(simpleWatcher { p.addProperty("advisorNote", it); dirty = true })
        }
        noteCard.addView(overall)
        screen.content.addView(noteCard)

        screen.content.addView(ctx.button("💾 ذخیره‌ی گزارش") { save() }
            .apply { layoutParams = lp().apply { setMargins(0, ctx.dp(4), 0, ctx.dp(28)) } })
    }

    private fun paintRating(stars: LinearLayout, ctx: Context, lbl: TextView) {
        // Children are the five star views in order. Star i is orange when i < rating; for
        // example, rating 3 colours indexes 0–2.
        for (i in 0 until stars.childCount)
            (stars.getChildAt(i) as TextView).setTextColor(
                ctx.col(if (i < rating) R.color.colorOrange else R.color.colorTextMuted))
        lbl.text = ratingLabels.getOrElse(rating) { "" }
    }

    private fun renderStats() {
        val statsBox = statsBox ?: return
        val p = plan ?: return
        statsBox.removeAllViews()
        // Real parts across all days, reused below for the totals and the per-subject table.
        val all = p.arr("days").objs().flatMap { d -> parts(d).filter { real(it) } }
        val total = all.size
        val done = all.count { it.bool("completed") }
        // Integer percent rounded down; for example, 7 done of 9 gives 700 / 9 = 77. With no parts
        // the division is skipped and the result is 0.
        val pct = if (all.isEmpty()) 0 else done * 100 / all.size
        val ctx = this

        statsBox.addView(ctx.grid(listOf(
            statTile(fa(total), "کل پارت", R.color.colorPrimaryLight),
            statTile(fa(done), "تکمیل", R.color.colorGreen),
            statTile(fa(total - done), "مونده", R.color.colorOrange),
            statTile("${fa(pct)}٪", "درصد", R.color.colorPrimaryLight),
        ), 4, 8))

        // Daily progress
        val dc = ctx.card().apply { (layoutParams as LinearLayout.LayoutParams).topMargin = ctx.dp(12) }
        dc.addView(ctx.title("📅 پیشرفتِ روزانه", 14.5f))
        for (d in p.arr("days").objs()) {
            val ps = parts(d).filter { real(it) }
            val dn = ps.count { it.bool("completed") }
            // A day with no real parts gets an empty bar instead of dividing by zero. A full day
            // gets the green bar.
            val frac = if (ps.isEmpty()) 0f else dn.toFloat() / ps.size
            dc.addView(ctx.hbox().apply { setPadding(0, ctx.dp(8), 0, 0) }.let { row ->
                row.addView(ctx.secondary(d.str("day_name"), 12.5f).apply { layoutParams = lp(ctx.dp(72)) })
                row.addView(ctx.progressBar(frac, if (frac >= 1f) R.drawable.bg_button_green else R.drawable.bg_button_primary).apply {
                    layoutParams = lp(0, ctx.dp(8), 1f)
                })
                row.addView(ctx.muted("${fa(dn)}/${fa(ps.size)}", 12f).apply { gravity = Gravity.END; layoutParams = lp(ctx.dp(44)) })
                row
            })
        }
        statsBox.addView(dc)

        // Per-subject performance
        val bySubject = LinkedHashMap<String, IntArray>()
        for (p2 in all) {
            // Subjects containing this fixed word are left out of the per-subject table, though
            // they still count in the totals above.
            if (p2.str("subject").contains("استراحت")) continue
            val s = p2.str("subject"); val a = bySubject.getOrPut(s) { intArrayOf(0, 0) }
            a[0]++; if (p2.bool("completed")) a[1]++
        }
        if (bySubject.isNotEmpty()) {
            val sc = ctx.card()
            sc.addView(ctx.title("📚 عملکردِ درسی", 14.5f))
            for ((sub, c) in bySubject) {
                // c[0] is at least 1 for every entry. For 2 of 3 done, r = 66, which falls in the
                // ≥ 60 band.
                val r = c[1] * 100 / c[0]
                val color = when { r == 100 -> R.color.colorGreen; r >= 60 -> R.color.colorPrimaryLight; r >= 30 -> R.color.colorOrange; else -> R.color.colorRed }
                sc.addView(ctx.hbox().apply { setPadding(0, ctx.dp(8), 0, 0) }.also { row ->
                    row.addView(ctx.text(sub, 13.5f).apply { layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) })
                    row.addView(ctx.text("${fa(r)}٪", 13.5f, color, true).apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT) })
                })
            }
            statsBox.addView(sc)
        }
    }

    private fun renderParts() {
        val partsBox = partsBox ?: return
        val p = plan ?: return
        partsBox.removeAllViews()
        val days = p.arr("days").objs()
        val ctx = this

        // Day tabs
        val tabs = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        days.forEachIndexed { i, d ->
            val ds = parts(d).filter { real(it) }
            val dn = ds.count { it.bool("completed") }
            // The tab label counts real parts only. Tapping a tab redraws just the parts section,
            // so stats and the note card keep their state.
            tabs.addView(ctx.chip("${d.str("day_name")} (${fa(dn)}/${fa(ds.size)})", i == activeDay) { activeDay = i; renderParts() })
        }
        partsBox.addView(ctx.hscroll(tabs).apply { layoutParams = lp().apply { bottomMargin = ctx.dp(8) } })

        // If a reload returns fewer days than activeDay expects, only the tabs are shown.
        val day = days.getOrNull(activeDay) ?: return
        val ps = parts(day); val rp = ps.filter { real(it) }
        if (rp.isEmpty()) { partsBox.addView(ctx.empty("این روز پارتی نداره", "🌤️")); return }

        for (part in rp) {
            // Position in the unfiltered list, so the index lines up with save's partIndex and
            // with the pomodoro key even when empty slots come before it.
            val ri = ps.indexOf(part)
            partsBox.addView(partCard(part, ri))
        }
    }

    private fun partCard(part: JsonObject, realIdx: Int): LinearLayout {
        val ctx = this
        val card = ctx.card(14, 12, 10)

        // Top row: completion toggle + subject/chapter + time
        val done = part.bool("completed")
        val check = ctx.text(if (done) "✓" else "", 18f, R.color.white, true).apply {
            gravity = Gravity.CENTER
            setBackgroundResource(if (done) R.drawable.bg_button_green else R.drawable.bg_glass_round)
            layoutParams = LinearLayout.LayoutParams(ctx.dp(40), ctx.dp(40)).apply { marginEnd = ctx.dp(12) }
            // Flips completion in the shared JSON, then rebuilds stats and parts so percentages
            // and tab counters follow the change.
            setOnClickListener { part.addProperty("completed", !part.bool("completed")); dirty = true; renderStats(); renderParts() }
        }
        val top = ctx.hbox().apply {
            addView(check)
            val mid = ctx.vbox().apply { layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) }
            mid.addView(ctx.title(part.str("subject"), 15f))
            listOf(part.str("chapter"), part.str("subChapter"))
                .filter { it.isNotBlank() }.joinToString(" — ").also {
                    if (it.isNotBlank()) mid.addView(ctx.muted(it))
                }
            addView(mid)
            val timeStr = listOf(part.str("start_time"), part.str("end_time")).filter { it.isNotBlank() }.joinToString(" تا ")
            if (timeStr.isNotBlank()) addView(ctx.muted(fa(timeStr), 12f).apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT) })
        }
        card.addView(top)

        // Student activity block
        val ph = pomo.obj("$activeDay-$realIdx")
        // The student block is shown only when at least one kind of student activity exists for
        // this part.
        val hasStudent = part.bool("student_done") || part.str("student_note").isNotBlank()
            || part.str("student_attachment").isNotBlank() || part.str("student_answersheet_id").isNotBlank()
            || (ph != null && ph.int("count") > 0)
        if (hasStudent) {
            val box = ctx.vbox(12, 10, R.drawable.bg_input).apply {
                layoutParams = lp().apply { topMargin = ctx.dp(10) }
            }
            box.addView(ctx.text("👤 گزارشِ دانش‌آموز: " + if (part.bool("student_done")) "انجام داد ✅" else "هنوز انجام نداده", 13f,
                R.color.colorTextPrimary, true))
            if (part.str("student_note").isNotBlank()) box.addView(ctx.secondary(part.str("student_note")).apply { setPadding(0, ctx.dp(4), 0, 0) })

            if (ph != null && ph.int("count") > 0) {
                box.addView(ctx.pill("🍅 ${fa(ph.int("count"))} پومودورو · ${fa(ph.int("minutes"))} دقیقه",
                    R.color.colorRed).apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = ctx.dp(6) } })
            }
            if (part.str("student_attachment").isNotBlank()) {
                box.addView(ctx.text("📎 ${part.str("student_attachment_name").ifBlank { "فایلِ پیوست" }}", 13f, R.color.colorPrimaryLight, true)
                    .apply { setPadding(0, ctx.dp(6), 0, 0); setOnClickListener { ctx.openAttachment(part.str("student_attachment"), part.str("student_attachment_name")) } })
            }
            val sid = part.str("student_answersheet_id")
            if (sid.isNotBlank()) {
                val s = sheets[sid]
                // The sheet can be opened only once it is in the cache; before that the row is
                // plain text.
                box.addView(ctx.text(if (s != null) "📝 پاسخ‌برگ: ${s.str("examName")} — ${fa(s.str("percent"))}٪" else "📝 پاسخ‌برگِ پیوست‌شده…",
                    13f, R.color.colorPrimaryLight, true).apply {
                        setPadding(0, ctx.dp(6), 0, 0)
                        if (s != null) setOnClickListener { showSheet(s) }
                    })
            }
            card.addView(box)
        }

        // Advisor note
        val noteIn = ctx.input("بازخورد برای این درس…", true).apply {
            setText(part.str("advisor_note"))
            layoutParams = lp().apply { topMargin = ctx.dp(10) }
            // Writes feedback into this part's JSON object, which is the object save serialises.
            addTextChangedListener(simpleWatcher { part.addProperty("advisor_note", it); dirty = true })
        }
        card.addView(noteIn)
        return card
    }

    private fun showSheet(s: JsonObject) {
        val ans = s.obj("answers") ?: JsonObject()
        val ok = s.obj("correctAnswers") ?: JsonObject()
        // The first question number defaults to 1 and is never below 1.
        val sn = s.int_("startNumber", 1).coerceAtLeast(1)
        // A valid endNumber is used as is; otherwise the range is derived from the total. For
        // example, start 11, no end and 20 questions gives 11..30.
        val endN = s.int("endNumber").takeIf { it >= sn } ?: (s.int("totalQuestions") + sn - 1)
        val ctx = this
        val grid = ctx.vbox(16, 8)
        grid.addView(ctx.secondary("شماره: ${fa(s.str("sheetNumber").ifBlank { "—" })} · تاریخ: ${fa(s.str("date").replace('-', '/'))}"))
        grid.addView(ctx.text("✅ ${fa(s.int("correct"))} درست   ❌ ${fa(s.int("wrong"))} غلط   ⬜ ${fa(s.int("blank"))} نزده   📊 ${fa(s.str("percent"))}٪",
            13.5f, R.color.colorTextPrimary, true).apply { setPadding(0, ctx.dp(6), 0, ctx.dp(10)) })
        for (n in sn..endN) {
            // Answers are looked up by question number as a string key. A missing answer never
            // matches any option.
            val ua = ans.str("$n"); val ca = ok.str("$n")
            val row = ctx.hbox().apply { setPadding(0, ctx.dp(2), 0, ctx.dp(2)) }
            row.addView(ctx.muted(fa(n), 12.5f)
                .apply { layoutParams = lp(ctx.dp(34)) })
            for (opt in listOf("1", "2", "3", "4")) {
                // A correct pick is green, a wrong pick uses the danger background, the right
                // answer the student missed uses glass, and all other options are neutral.
                val bubbleBg = when { opt == ua && opt == ca -> R.drawable.bg_button_green
                    opt == ua -> R.drawable.bg_button_danger
                    opt == ca -> R.drawable.bg_button_glass
                    else -> R.drawable.bg_pill_neutral }
                row.addView(ctx.text(fa(opt), 13f, R.color.colorTextPrimary, true).apply {
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(ctx.dp(34), ctx.dp(28)).apply { marginEnd = ctx.dp(6) }
                    setBackgroundResource(bubbleBg)
                    // the student's own pick is shown on a filled bubble
                    if (opt == ua) setTextColor(ctx.col(R.color.white))
                })
            }
            grid.addView(row)
        }
        val scroll = ScrollView(ctx).apply { addView(grid) }
        // Scrollable because a sheet can have many rows; the dialog only displays data and changes
        // nothing.
        AlertDialog.Builder(ctx).setTitle("📝 ${s.str("examName").ifBlank { "پاسخ‌برگ" }}").setView(scroll)
            .setPositiveButton("بستن", null).show()
    }

    /**
     * A centred value over a small label, used for the four tiles in the summary grid.
     */
    private fun statTile(value: String, label: String, colorRes: Int) = this.vbox(4, 12, R.drawable.bg_glass_tile)
        .apply { gravity = Gravity.CENTER }.also {
            it.addView(this.text(value, 19f, colorRes, true).apply { gravity = Gravity.CENTER })
            it.addView(this.muted(label, 11.5f).apply { gravity = Gravity.CENTER })
        }

    /** Flattens all parts with their day/part index. */
    private fun save() {
        val p = plan ?: return
        currentFocus?.clearFocus()
        // Sends every part, empty slots included, together with its day and part position. The
        // server can then match entries by index without subject data.
        val updates = JsonArray().apply {
            p.arr("days").objs().forEachIndexed { di, d ->
                parts(d).forEachIndexed { pi, part ->
                    add(JsonObject().apply {
                        addProperty("dayIndex", di); addProperty("partIndex", pi)
                        addProperty("completed", part.bool("completed"))
                        addProperty("advisor_note", part.str("advisor_note"))
                    })
                }
            }
        }
        val payload = JsonObject().apply {
            add("updates", updates)
            addProperty("advisorNote", p.str("advisorNote"))
            // The rating comes from the field, not the plan object, because star taps update only
            // the field.
            addProperty("advisorRating", rating)
        }
        lifecycleScope.launch {
            val r = Api.put(this@AdvisorProgressReportDetailActivity, "api/schedule/$scheduleId/checklist", payload)
            // dirty is cleared only after success, so a failed save still triggers the back guard.
            if (r.ok) { dirty = false; this@AdvisorProgressReportDetailActivity.toast("✅ گزارش ذخیره شد") }
            else this@AdvisorProgressReportDetailActivity.toast(r.message)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With no pending edits, back behaves normally.
        if (!dirty) { super.onBackPressed(); return }
        // "Exit" drops the edits and finishes. The other button only starts a save and leaves the
        // screen open.
        AlertDialog.Builder(this).setMessage("تغییرات ذخیره نشده. بدونِ ذخیره خارج بشی؟")
            .setPositiveButton("خروج") { _, _ -> dirty = false; finish() }
            .setNegativeButton("ذخیره") { _, _ -> save() }.show()
    }
}
