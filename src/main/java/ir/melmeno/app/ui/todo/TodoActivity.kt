/*
 * Shows a to-do screen that fetches the user's lists and the tasks for one chosen view from the
 * server and rebuilds the whole layout from those two arrays. Every change goes through the API
 * first, whether it is adding, toggling, editing or deleting a task, adding or deleting a list, or
 * editing steps, and then calls load() again, so the screen always reflects the server's reply.
 * The fields view and listId together pick what load() requests, and chips change them before
 * reloading. Step edits inside the task dialog are the exception: they redraw only the dialog's
 * step list from the steps array returned by each call.
 */
package ir.melmeno.app.ui.todo

import android.app.AlertDialog
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import android.icu.util.ULocale
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.plusAssign
import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject

import ir.melmeno.app.R
import ir.melmeno.app.network.*
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.pomodoro.PomodoroEngine
import ir.melmeno.app.ui.widget.*

import java.util.Date

import kotlinx.coroutines.launch

/**
 * Todo screen: smart lists (My Day, important, planned, all) and user-made lists.
 * Tasks carry steps and notes; completed tasks collapse into a toggleable section.
 */
class TodoActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Only "list" uses listId, and the chip handlers reset listId to null whenever a smart view is
     * picked, so the pair stays consistent.
     */
    private var view = "myday"          // myday | important | planned | all | list
    var listId: String? = null
    /**
     * User lists from the last successful load; viewTitle, the chip bar and deleteList's
     * default-list check all read it.
     */
    private var lists: List<JsonObject> = emptyList()
    /**
     * Tasks for the current view or list as the server filtered them; render splits them into open
     * and completed by their "completed" flag.
     */
    private var tasks: List<JsonObject> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("✅ کارهای روزانه")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    /**
     * The two requests run one after the other inside one coroutine, so the lists and tasks shown
     * always come from the same load call.
     */
    fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val lr = Api.get(this@TodoActivity, "api/todo/lists")
            val params = mutableMapOf("view" to view)
            // listId goes into the query only when set, so smart views send just the view name.
            listId?.let { params["listId"] = it }
            val tr = Api.get(this@TodoActivity, "api/todo/tasks", params)
            // A reply for a view or list that is no longer chosen is dropped.
            if (params["view"] != view || params["listId"] != listId) return@launch
            screen.refresh.isRefreshing = false
            // If the tasks request fails, the old lists and tasks stay on screen and nothing is
            // re-rendered; a failed lists request is not checked and just yields an empty chip
            // list.
            if (!tr.ok) { toast(this@TodoActivity, tr.message); return@launch }
            lists = lr.arr?.objs() ?: emptyList()
            tasks = tr.arr?.objs() ?: emptyList()
            render()
        }
    }

    /**
     * The else branch covers the "list" view and falls back to the generic label when listId
     * matches no loaded list, for example right after that list was deleted elsewhere.
     */
    private fun viewTitle(): String = when (view) {
        "myday" -> "☀️ روز من"
        "important" -> "⭐ مهم"
        "planned" -> "📅 برنامه\u200cریزی\u200cشده"
        "all" -> "📋 همه\u200cی کارها"
        else -> lists.find { it.str("_id") == listId }?.let { "${it.str("icon")} ${it.str("name")}" } ?: "لیست"
    }

    /**
     * Clears the content container and rebuilds every view from the lists, tasks, view and
     * showDone fields, so it is safe to call repeatedly.
     */
    private fun render() {
        val c = screen.content
        c.removeAllViews()

        // smart-list chips + user lists + "+"
        val bar = hbox()
        // Each smart chip resets listId to null, so a stale list id never rides along into a
        // smart-view query.
        listOf("myday" to "☀️ روز من", "important" to "⭐ مهم",
            "planned" to "📅 برنامه\u200cریزی\u200cشده", "all" to "📋 همه").forEach { (k, label) ->
            bar.addView(chip(label, view == k) { view = k; listId = null; load() })
        }
        lists.forEach { l ->
            val n = l.int("taskCount")
            // The count suffix is shown only when taskCount is above zero, so a list with 0 tasks
            // shows just its icon and name.
            bar.addView(chip("${l.str("icon")} ${l.str("name")}" + if (n > 0) " · ${n.fa()}" else "",
                view == "list" && listId == l.str("_id")) {
                view = "list"; listId = l.str("_id"); load()
            })
        }
        bar.addView(chip("➕ لیستِ جدید", false) { newList() })
        c += hscroll(bar).apply { setPadding(0, 0, 0, dp(10)) }

        c += title(viewTitle(), 19f).apply { setPadding(dp(4), 0, 0, 0) }
        // The date line appears only in My Day; persianToday() may return an empty string, which
        // then shows an empty muted line.
        if (view == "myday") c += muted(persianToday(), 12f)
            .apply { setPadding(dp(4), 0, 0, dp(8)) }

        // quick add
        val addRow = hbox().apply { setPadding(0, dp(6), 0, dp(4)) }
        val inp = input("➕ یه کار اضافه کن…").apply {
            layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { bottomMargin = 0 }
            imeOptions = EditorInfo.IME_ACTION_DONE; isSingleLine = true
        }
        // Shared by the keyboard Done action and the button; blank or whitespace-only input is
        // ignored, and the field is cleared before the request is sent.
        val doAdd = {
            val v = inp.text.toString().trim()
            if (v.isNotEmpty()) { inp.setText(""); addTask(v) }
        }
        inp.setOnEditorActionListener { _, _, _ -> doAdd(); true }
        addRow.addView(inp)
        addRow.addView(button("افزودن", action = doAdd).apply {
            layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginStart = dp(8) }
        })
        c += addRow

        val open = tasks.filter { !it.bool("completed") }
        val done = tasks.filter { it.bool("completed") }
        // The empty message appears only when there are no tasks at all; a view with only
        // completed tasks shows just the collapsed section.
        if (tasks.isEmpty()) {
            c += empty(if (view == "myday") "امروز هنوز کاری به «روز من» اضافه نکردی — یه کار بنویس و شروع کن ☀️"
            else "اینجا هنوز کاری نیست", "📝").apply {
                layoutParams = lp().apply { topMargin = dp(10) }
            }
        }
        open.forEach { c += taskRow(it) }
        if (done.isNotEmpty()) {
            // The header label shows ▾ or ▸ and the completed count, and clicking it flips
            // showDone and re-renders locally without a network call.
            c += button(
                (if (showDone) "▾" else "▸") + " انجام\u200cشده\u200cها (" + done.size.fa() + ")",
                bg = R.drawable.bg_button_glass
            ) { showDone = !showDone; render() }.apply {
                layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(10); bottomMargin = dp(8) }
                textSize = 12.5f
            }
            if (showDone) done.forEach { c += taskRow(it) }
        }
        if (view == "list" && listId != null) {
            // the default list gets no delete button
            val cur = lists.find { it.str("_id") == listId }
            // Returning here is harmless because the delete button is the last thing render adds;
            // if the list is not found, cur is null and the button is still shown.
            if (cur?.bool("isDefault") == true) return
            c += button("🗑 حذفِ این لیست", bg = R.drawable.bg_button_glass) { deleteList() }
                .apply { layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(16) } }
        }
    }

    /**
     * Survives loads and view switches for the life of the activity, so the completed section
     * stays open or closed across lists.
     */
    private var showDone = false

    /**
     * The row opens the detail dialog on click, while the checkbox and star have their own
     * listeners, so tapping them toggles state instead of opening the dialog.
     */
    private fun taskRow(t: JsonObject): View {
        val id = t.str("_id")
        val isDone = t.bool("completed")
        val row = hbox().apply {
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(12), dp(12), dp(12), dp(12))
            layoutParams = lp().apply { bottomMargin = dp(8) }
            isClickable = true; setOnClickListener { openTask(t) }
        }
        // completion checkbox
        row.addView(TextView(this).apply {
            text = if (isDone) "✓" else ""; gravity = Gravity.CENTER; textSize = 13f
            setTextColor(col(R.color.white))
            setBackgroundResource(if (isDone) R.drawable.bg_button_green else R.drawable.bg_glass_round)
            layoutParams = LinearLayout.LayoutParams(dp(26), dp(26)).apply { marginEnd = dp(12) }
            setOnClickListener { act("api/todo/tasks/$id/toggle-complete") }
        })
        val col = vbox()
        col.layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        col.addView(text(t.str("title"), 14f,
            if (isDone) R.color.colorTextMuted else R.color.colorTextPrimary, !isDone).apply {
            if (isDone) paintFlags = paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
        })
        val bits = mutableListOf<String>()
        // The My Day marker is shown only outside the My Day view, and only when myDayDate equals
        // today's Tehran day from PomodoroEngine, so a task from an earlier day shows none.
        if (t.str("myDayDate") == PomodoroEngine.tehranDay() && view != "myday") bits.add("☀️ روز من")
        val stepsArr = t.arr("steps").objs()
        // For example, three steps with two completed give "۲ از ۳ مرحله" after fa() formatting.
        if (stepsArr.isNotEmpty()) bits.add("${stepsArr.count { it.bool("completed") }.fa()} از ${stepsArr.size.fa()} مرحله")
        if (t.str("notes").isNotBlank()) bits.add("📝 یادداشت")
        if (bits.isNotEmpty()) col.addView(muted(bits.joinToString(" · "), 11.5f))
        row.addView(col)
        // important star
        val imp = t.bool("important")
        row.addView(text(if (imp) "★" else "☆", 20f,
            if (imp) R.color.colorOrange else R.color.colorTextMuted).apply {
            setPadding(dp(8), 0, dp(4), 0)
            setOnClickListener { act("api/todo/tasks/$id/toggle-important") }
        })
        return row
    }

    /**
     * Sends a PUT with no body to a toggle endpoint and reloads whether or not it succeeded, so
     * the row snaps back to the server's state after a failure.
     */
    private fun act(path: String) {
        lifecycleScope.launch {
            val r = Api.put(this@TodoActivity, path)
            if (!r.ok) toast(this@TodoActivity, r.message)
            load()
        }
    }

    fun addTask(title: String) {
        lifecycleScope.launch {
            // myDay is true only in the My Day view, and the list id is attached only when a
            // specific list is open, so tasks added in other smart views carry neither.
            val body = json("title" to title, "myDay" to (view == "myday")).apply {
                if (view == "list" && listId != null) addProperty("list", listId)
            }
            val r = Api.post(this@TodoActivity, "api/todo/tasks", body)
            if (!r.ok) toast(this@TodoActivity, r.message)
            // a task added in the "important" view is marked important right away
            if (r.ok && view == "important") {
                val id = r.obj?.str("_id")
                if (id != null) Api.put(this@TodoActivity, "api/todo/tasks/$id/toggle-important")
            }
            load()
        }
    }

    // ── task detail: title / steps / notes / myDay / delete ────────

    private fun openTask(t: JsonObject) {
        // Steps are saved as soon as they are edited, while title and notes are sent only when the
        // save button is pressed.
        val id = t.str("_id")
        val box = vbox(pad = 20, top = 12)
        val title = input("عنوان").apply { setText(t.str("title")) }
        val notes = input("یادداشت", multiline = true).apply { setText(t.str("notes")) }
        box.addView(title)
        box.addView(muted("مراحل", 12.5f))
        val stepsBox = vbox()
        renderSteps(stepsBox, id, t.arr("steps").objs())
        box.addView(stepsBox)
        // add step
        val newStep = input("➕ مرحله\u200cی بعدی").apply {
            isSingleLine = true; imeOptions = EditorInfo.IME_ACTION_DONE
        }
        // If the response has no object, the input is still cleared but the step list is not
        // redrawn.
        newStep.setOnEditorActionListener { _, _, _ ->
            val v = newStep.text.toString().trim()
            if (v.isNotEmpty()) lifecycleScope.launch {
                val r = Api.post(this@TodoActivity, "api/todo/tasks/$id/steps", json("text" to v))
                newStep.setText("")
                r.obj?.let { o -> renderSteps(stepsBox, id, o.arr("steps").objs()) }
            }
            true
        }
        box.addView(newStep)
        box.addView(notes)
        // The label is fixed when the dialog opens, and act() reloads the screen behind the
        // dialog, so the button text does not change after a tap.
        box.addView(button(if (t.str("myDayDate") == PomodoroEngine.tehranDay()) "☀️ حذف از روز من" else "☀️ افزودن به روز من",
            bg = R.drawable.bg_button_glass) {
            act("api/todo/tasks/$id/toggle-myday")
        }.apply { layoutParams = lp() })

        AlertDialog.Builder(this).setView(ScrollView(this).apply { addView(box) })
            .setPositiveButton("ذخیره") { _, _ -> lifecycleScope.launch {
                val r = Api.put(this@TodoActivity, "api/todo/tasks/$id",
                    json("title" to title.text.toString(), "notes" to notes.text.toString()))
                if (!r.ok) toast(this@TodoActivity, r.message); load()
            } }
            .setNeutralButton("🗑 حذف") { _, _ -> lifecycleScope.launch {
                val r = Api.delete(this@TodoActivity, "api/todo/tasks/$id")
                if (!r.ok) toast(this@TodoActivity, r.message); load()
            } }
            .setNegativeButton("بستن") { _, _ -> load() }
            .show()
    }

    /**
     * Rebuilds the given container from a full steps array, and each toggle or delete reply
     * supplies the array for the next redraw.
     */
    private fun renderSteps(host: LinearLayout, taskId: String, steps: List<JsonObject>) {
        host.removeAllViews()
        steps.forEach { st ->
            val s = hbox().apply { setPadding(0, dp(4), 0, dp(4)) }
            val stepId = st.str("_id")
            s.addView(text(if (st.bool("completed")) "☑" else "☐", 18f,
                R.color.colorPrimaryLight).apply {
                setPadding(0, 0, dp(8), 0)
                setOnClickListener {
                    lifecycleScope.launch {
                        val r = Api.put(this@TodoActivity, "api/todo/tasks/$taskId/steps/$stepId/toggle")
                        r.obj?.let { o -> renderSteps(host, taskId, o.arr("steps").objs()) }
                    }
                }
            })
            s.addView(text(st.str("text"), 13f).apply {
                layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                if (st.bool("completed"))
                    paintFlags = paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            })
            s.addView(text("✕", 14f, R.color.colorTextMuted).apply {
                setPadding(dp(8), 0, 0, 0)
                setOnClickListener {
                    lifecycleScope.launch {
                        val r = Api.delete(this@TodoActivity, "api/todo/tasks/$taskId/steps/$stepId")
                        r.obj?.let { o -> renderSteps(host, taskId, o.arr("steps").objs()) }
                    }
                }
            })
            host.addView(s)
        }
    }

    private fun newList() {
        val box = vbox(pad = 20, top = 12)
        val name = input("نام لیست — مثلاً «زیست\u200cشناسی» یا «مرور هفتگی»")
        box.addView(name)
        val icons = listOf("📋", "📚", "🧬", "📐", "🧪", "⚛️", "📝", "🎯", "⭐", "🔥")
        // Captured by the chip closures and the positive button, so the last chip picked is the
        // icon that is sent.
        var icon = icons[0]
        val iconRow = hbox()
        // Redraws all icon chips on each pick so that only the current icon is shown as selected.
        fun paint() {
            iconRow.removeAllViews()
            icons.forEach { ic -> iconRow.addView(chip(ic, ic == icon) { icon = ic; paint() }) }
        }
        paint(); box.addView(hscroll(iconRow))
        AlertDialog.Builder(this).setTitle("لیستِ جدید").setView(box)
            .setPositiveButton("ساختن") { _, _ ->
                val n = name.text.toString().trim()
                // An empty name just closes the dialog without sending anything.
                if (n.isEmpty()) return@setPositiveButton
                lifecycleScope.launch {
                    val r = Api.post(this@TodoActivity, "api/todo/lists", json("name" to n, "icon" to icon))
                    // On success the screen switches to the new list before reloading; on failure
                    // the current view is kept.
                    if (r.ok) { view = "list"; listId = r.obj.str("_id") } else toast(this@TodoActivity, r.message)
                    load()
                }
            }
            .setNegativeButton("انصراف", null).show()
    }

    private fun deleteList() {
        val id = listId ?: return
        AlertDialog.Builder(this)
            .setMessage("این لیست حذف بشه؟ کارهاش به لیستِ «کارها» منتقل می\u200cشن.")
            .setPositiveButton("حذف") { _, _ -> lifecycleScope.launch {
                val r = Api.delete(this@TodoActivity, "api/todo/lists/$id")
                if (!r.ok) toast(this@TodoActivity, r.message)
                // Goes back to My Day even when the delete failed, so the screen never stays on a
                // list that may no longer exist.
                view = "myday"; listId = null; load()
            } }
            .setNegativeButton("انصراف", null).show()
    }

    /**
     * Formats today as weekday, day and month name in the Persian calendar in Tehran time; it
     * returns an empty string before API level N or if ICU throws.
     */
    private fun persianToday(): String = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat("EEEE d MMMM", ULocale("fa_IR@calendar=persian")).apply {
                timeZone = TimeZone.getTimeZone("Asia/Tehran")
            }.format(Date())
        } else ""
    } catch (e: Throwable) { "" }

    private fun unused(e: EditText): EditText = e
}
