/*
 * Edits a study plan held as one Gson object, `plan`, which the form widgets write into directly
 * as the user types or picks. `render` discards every view and rebuilds the whole screen from
 * `plan`: a student card, then one card per day and one box per part. Any change to the day or
 * part arrays therefore needs a `render` call before it shows. Chapter and sub-chapter pickers
 * appear only when the `curriculum` cache holds chapters under the part's "grade|subject" key, so
 * `preloadCurriculum` runs before `render` after a student is picked. `save` sends the plan with
 * PUT when the intent carries a schedule id, and with POST otherwise.
 */
package ir.melmeno.app.ui.advisor

import android.app.AlertDialog
import android.icu.text.SimpleDateFormat
import android.icu.util.ULocale
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.spinner
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

/** A [TextWatcher] that reports only the text after each change (null becomes ""). */
fun simpleWatcher(onChange: (String) -> Unit): TextWatcher = object : TextWatcher {
    // Only this callback is forwarded; it fires once per edit with the complete current text, so
    // listeners always receive the whole value rather than the changed span.
    override fun afterTextChanged(s: Editable?) {
        onChange(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/**
 * Creates or edits a study plan (weekly, or one-month for an instant-consult student).
 * Opened through [AdvisorPlanEditor]; the form pieces live in the files beside this one.
 */
class AdvisorScheduleCreateActivity : GlassActivity() {

    /**
     * Assigned in onCreate before anything else reads it; `content` is the container that render
     * clears and refills.
     */
    lateinit var screen: Screen
    /**
     * Must be assigned before render, applyStudent, backfillGrades or preloadCurriculum run, or
     * the lateinit access throws. Holds studentId, names, field, grade, start_date and a `days`
     * array; each day holds a `parts` array.
     */
    lateinit var plan: JsonObject
    /**
     * Used here only by render, which adds an orange one-month pill when it is true.
     */
    var monthly = false
    /**
     * When non-empty, render shows a scrollable chip row to choose the student; when empty, it
     * shows the plan's student name as a title instead.
     */
    var students: List<JsonObject> = emptyList()

    /** Non-lesson items and their default length in minutes. */
    val rest: List<Pair<String, Int>> = listOf("☕ استراحت" to 15, "🍽 ناهار و استراحت" to 60)

    /**
     * Each part box shows one chip per entry, in this order.
     */
    private val grades = listOf("دهم", "یازدهم", "دوازدهم")
    /** Subjects per field and grade, as the exam builder lists them. */
    private val fieldGrades = AdvisorExamActivity.fieldGrades

    /** Chapters per "grade|subject", filled by [fetchCurriculum]. */
    private val curriculum = HashMap<String, List<JsonObject>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The spinner added below stays visible until something clears screen.content, as render
        // does.
        screen = glassScreen("📋 " + getString(R.string.advisor_schedule_create_title))
        // Pull-to-refresh is switched off for this screen.
        screen.refresh.isEnabled = false
        screen.content.addView(spinner())
        lifecycleScope.launch {
            // Either extra may be null; both are passed through unchanged.
            loadScheduleData(intent.getStringExtra(AdvisorPlanEditor.EXTRA_SCHEDULE_ID), intent.getStringExtra(AdvisorPlanEditor.EXTRA_MONTHLY_STUDENT))
        }
    }

    /** Empty plan of [days] days from today; dates are Jalali, day names Persian. */
    fun defaultPlan(days: Int): JsonObject {
        // All three formatters share this zone, so the weekday, Jalali date and ISO date of one
        // instant fall on the same calendar day.
        val tz = android.icu.util.TimeZone.getTimeZone("Asia/Tehran")
        val dayName = SimpleDateFormat("EEEE", ULocale("fa_IR@calendar=persian")).apply { timeZone = tz }
        // Persian calendar with a US locale, so the Jalali date is written with Latin digits; the
        // ISO formatter below stays Gregorian.
        val jalali = SimpleDateFormat("yyyy/MM/dd", ULocale("en_US@calendar=persian")).apply { timeZone = tz }
        val iso = SimpleDateFormat("yyyy-MM-dd", ULocale.US).apply { timeZone = tz }
        val now = System.currentTimeMillis()
        val list = JsonArray()
        for (i in 0 until days) {
            // Day i is exactly i × 24 h after now; for example, days = 7 yields today plus the six
            // following days.
            val d = Date(now + i * 86400_000L)
            // Every day starts with an empty parts array, so it renders as a free day until parts
            // are added.
            list.add(json("day_name" to dayName.format(d), "date" to jalali.format(d), "full_date" to iso.format(d), "parts" to JsonArray()))
        }
        // start_date is today's Gregorian ISO date, while each day's `date` is Jalali; the student
        // fields stay blank until a student is applied.
        return json("studentId" to "", "student_first_name" to "", "advisor_first_name" to "", "field" to "", "grade" to "",
            "start_date" to iso.format(Date(now)), "days" to list)
    }

    /**
     * Gives every part with a blank grade the plan's grade; parts that already have a grade keep
     * it.
     */
    fun backfillGrades() {
        arr(plan, "days").objs().forEach { d ->
            arr(d, "parts").objs().forEach { if (str(it, "grade").isBlank()) it.addProperty("grade", str(plan, "grade")) }
        }
    }

    /**
     * Copies the name, field and grade from the student JSON; it does not touch studentId or any
     * existing part.
     */
    fun applyStudent(s: JsonObject) {
        plan.addProperty("student_first_name", str(s, "name"))
        plan.addProperty("field", str(s, "field"))
        plan.addProperty("grade", str(s, "grade"))
    }

    /**
     * Sets the id first and then the profile; the new field changes which subjects subjectsFor
     * offers.
     */
    fun pickStudent(s: JsonObject) {
        plan.addProperty("studentId", str(s, "_id"))
        applyStudent(s)
    }

    /**
     * `number` is the 1-based label shown in the part title. All text fields start blank, so each
     * select shows its hint.
     */
    fun emptyPart(number: Int, grade: String): JsonObject = json(
        "number" to number, "grade" to grade, "subject" to "", "chapter" to "", "subChapter" to "", "pageRange" to "",
        "start_time" to "", "end_time" to "", "description" to ""
    )

    /** "08:30" + 90 gives "10:00", wrapping past midnight. */
    fun addMinutes(hhmm: String, minutes: Int): String {
        // Non-numeric pieces become 0, and a missing minute part counts as 0: "9" plus 30 gives
        // 9·60 + 0 + 30 = 570, which formats as "09:30".
        val t = hhmm.split(":").map { it.trim().toIntOrNull() ?: 0 }
        // Wraps within one day: "23:30" plus 60 gives 1470 % 1440 = 30, which formats as "00:30".
        val total = (t.getOrElse(0) { 0 } * 60 + t.getOrElse(1) { 0 } + minutes) % 1440
        // Formatting with Locale.US keeps the digits Latin whatever the device language is.
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60)
    }

    /**
     * Checks every field, not only the plan's field. Any subject missing from all lists for that
     * grade returns false, so preloadCurriculum fetches only listed subjects.
     */
    fun isKnownSubject(grade: String, subject: String): Boolean =
        fieldGrades.values.any { it[grade]?.contains(subject) == true }

    /**
     * Uses the plan's field when it is a key. For a blank or unknown field, it merges that grade's
     * subjects across all fields, without duplicates, in first-seen order.
     */
    private fun subjectsFor(grade: String): List<String> =
        fieldGrades[str(plan, "field")]?.get(grade) ?: fieldGrades.values.flatMap { it[grade].orEmpty() }.distinct()

    suspend fun fetchCurriculum(grade: String, subject: String) {
        // The query also carries the plan's field, so results for the same grade and subject may
        // differ by field.
        val r = Api.get(this, "api/curriculum", mapOf("field" to str(plan, "field"), "grade" to grade, "subject" to subject))
        // The response is filtered again for the exact grade and subject, and the first match is
        // used.
        val cur = r.arr?.objs()?.firstOrNull { str(it, "grade") == grade && str(it, "subject") == subject }
        // Only a successful call is cached. A success with no match stores an empty list, so that
        // key is not refetched and no chapter picker appears. A failed call leaves the key absent,
        // so a later preload retries it.
        if (r.ok) curriculum["$grade|$subject"] = cur?.let { arr(it, "chapters").objs() } ?: emptyList()
    }

    suspend fun preloadCurriculum() {
        // Collects each distinct (grade, subject) pair across all parts of all days.
        val keys = arr(plan, "days").objs().flatMap { arr(it, "parts").objs() }
            .map { str(it, "grade") to str(it, "subject") }.distinct()
        // Fetches one key at a time, awaiting each request in turn, and skips keys that are
        // already cached.
        for ((g, s) in keys) if (isKnownSubject(g, s) && "$g|$s" !in curriculum) fetchCurriculum(g, s)
    }

    fun render() {
        val c = screen.content
        // Old inputs are dropped. Their values survive because each watcher already wrote every
        // edit into plan.
        c.removeAllViews()

        c.addView(card().apply {
            if (students.isNotEmpty()) {
                addView(muted(getString(R.string.advisor_schedule_student_label)).apply { setPadding(0, 0, 0, dp(6)) })
                val row = hbox()
                // A chip is shown selected when its _id equals the plan's studentId.
                students.forEach { s ->
                    row.addView(chip(str(s, "name"), str(s, "_id") == str(plan, "studentId")) {
                        // The tap selects the student at once, but the redraw, including the chip
                        // highlight, waits until the curriculum fetch finishes.
                        pickStudent(s); lifecycleScope.launch { preloadAndRender() }
                    })
                }
                addView(hscroll(row))
            } else addView(title(str(plan, "student_first_name").ifBlank { "—" }, 15f))
            addView(hbox().apply {
                setPadding(0, dp(8), 0, 0)
                if (str(plan, "field").isNotBlank()) addView(pill(str(plan, "field"), R.color.colorPrimaryLight))
                if (str(plan, "grade").isNotBlank()) addView(pill(str(plan, "grade")))
                if (monthly) addView(pill("یک‌ماهه", R.color.colorOrange))
            })
            // The ISO start date is shown with slashes instead of dashes.
            addView(muted(getString(R.string.advisor_schedule_start_date_label) + ": " + str(plan, "start_date").replace('-', '/').fa())
                .apply { setPadding(0, dp(8), 0, 0) })
        })

        // One card per day, in array order.
        for (day in arr(plan, "days").objs()) c.addView(dayCard(day))

        c.addView(button(getString(R.string.advisor_schedule_save_button)) { save() })
    }

    private fun dayCard(day: JsonObject): LinearLayout = card(14, 12, 10).apply {
        addView(text(str(day, "day_name") + "  " + str(day, "date").fa(), 14f, R.color.colorPrimaryLight, true))
        val parts = arr(day, "parts").objs()
        // A day with no parts shows the free-day label above the add chip.
        if (parts.isEmpty()) addView(muted("— ${getString(R.string.advisor_schedule_free_day)} —").apply { setPadding(0, dp(6), 0, 0) })
        // The index is passed along so the handlers can find this part within its day.
        parts.forEachIndexed { pi, p -> addView(partBox(day, pi, p)) }
        // addEmptyPart appends a part and calls render itself.
        addView(chip("➕ " + getString(R.string.advisor_schedule_add_part)) { addEmptyPart(day) }
            .apply { (layoutParams as LinearLayout.LayoutParams).topMargin = dp(8) })
    }

    private fun partBox(day: JsonObject, pi: Int, p: JsonObject): LinearLayout = vbox(0, 8).apply {
        // The grade is read once, at build time; the subject list and the curriculum key below
        // both use this value.
        val g = str(p, "grade")
        addView(hbox().apply {
            // The title uses the part's stored number, not its position in the list.
            addView(title("بخشِ " + fa(int(p, "number")), 13.5f).apply { layoutParams = lp(0, -2, 1f) })
            addView(headerIcon(R.drawable.ic_trash, "حذف", RemovePartAction(day, pi, this@AdvisorScheduleCreateActivity))
                .apply { setColorFilter(col(R.color.colorRed)) })
        })
        addView(hbox().apply {
            setPadding(0, dp(6), 0, dp(6))
            grades.forEach { addView(chip(it, it == g, ResetSubjectAction(p, it, this@AdvisorScheduleCreateActivity))) }
        })
        // Index 0 is the blank choice, followed by the grade's subjects and then the break labels.
        // A dialog index i therefore maps to subjects[i], which is why the same list is handed to
        // the handler.
        val subjects = listOf("—") + subjectsFor(g) + rest.map { it.first }
        addView(select(getString(R.string.advisor_schedule_subject_hint), subjects, str(p, "subject"),
            ChooseSubjectOption(subjects, p, this@AdvisorScheduleCreateActivity, day, pi, g)))
        // Looks up chapters by grade and the stored subject. A missing or empty entry hides both
        // the chapter and sub-chapter pickers.
        val chList = curriculum["$g|${str(p, "subject")}"].orEmpty()
        if (chList.isNotEmpty()) {
            addView(select("فصل", listOf("—") + chList.map { str(it, "name") }, str(p, "chapter"),
                ChapterSelected(p, chList, this@AdvisorScheduleCreateActivity)))
            // Sub-chapters come from the chapter whose name equals the stored chapter; with no
            // chapter chosen the list is empty and no picker is added.
            val subs = chList.firstOrNull { str(it, "name") == str(p, "chapter") }?.let { arr(it, "subChapters").objs() }.orEmpty()
            if (subs.isNotEmpty()) addView(select("زیرفصل", listOf("—") + subs.map { str(it, "name") }, str(p, "subChapter"),
                SubChapterSelected(p, subs, this@AdvisorScheduleCreateActivity)))
        }
        addView(field(p, "pageRange", "صفحات (مثلاً ۱۲-۲۰)"))
        addView(hbox().apply {
            // Times are free text and are not checked here; each field takes half the row, with a
            // gap after the first.
            addView(field(p, "start_time", "شروع 08:00").apply { layoutParams = lp(0, -2, 1f).also { it.marginEnd = dp(8) } })
            addView(field(p, "end_time", "پایان 09:30").apply { layoutParams = lp(0, -2, 1f) })
        })
        addView(input(getString(R.string.advisor_schedule_desc_hint), true).apply {
            setText(str(p, "description"))
            addTextChangedListener(simpleWatcher(DescriptionChanged(p)))
        })
    }

    /** A one-line input bound to [key] of the part. */
    private fun field(p: JsonObject, key: String, hint: String): EditText = input(hint).apply {
        // setText runs before the watcher is added, so filling in the stored value does not write
        // back into p.
        setText(str(p, key))
        // Each edit stores the full text under key, so the value outlives the next render.
        addTextChangedListener(simpleWatcher { p.addProperty(key, it) })
    }

    /** A tappable box showing [current] (or [hint]); the list dialog reports the picked index, 0 being the blank choice. */
    private fun select(hint: String, options: List<String>, current: String, onPick: (Int) -> Unit): TextView =
        text(current.ifBlank { hint }, 14f, if (current.isBlank()) R.color.colorTextMuted else R.color.colorTextPrimary).apply {
            // A blank current value shows the hint in the muted colour; otherwise the value
            // appears in the primary colour.
            setBackgroundResource(R.drawable.bg_input)
            setPadding(dp(14), dp(11), dp(14), dp(11))
            layoutParams = lp().also { it.bottomMargin = dp(10) }
            setOnClickListener {
                // A new list dialog opens on each tap. The tapped index is passed through
                // unchanged, so callers must treat 0 as the blank "—" entry.
                AlertDialog.Builder(this@AdvisorScheduleCreateActivity).setTitle(hint)
                    .setItems(options.toTypedArray()) { _, i -> onPick(i) }.show()
            }
        }

    private fun save() {
        // A plan without a studentId is never sent; the user only gets a toast.
        if (str(plan, "studentId").isBlank()) { toast(getString(R.string.advisor_schedule_error_student)); return }
        // The same extra as in onCreate: present means update the existing schedule with PUT;
        // absent means create it with POST.
        val id = intent.getStringExtra(AdvisorPlanEditor.EXTRA_SCHEDULE_ID)
        lifecycleScope.launch {
            val r = if (id != null) Api.put(this@AdvisorScheduleCreateActivity, "api/schedule/$id", plan)
            else Api.post(this@AdvisorScheduleCreateActivity, "api/schedule", plan)
            // On success the screen closes; on failure the server's message is shown and the form
            // stays open, so the user can retry.
            if (r.ok) { toast(getString(R.string.advisor_schedule_save_success)); finish() } else toast(r.message)
        }
    }
}
