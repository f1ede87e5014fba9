/*
 * Admin screen that fetches curriculum records from the server, shows those matching the selected
 * field and grade chips, and lets the admin create or delete a subject's record or open one in an
 * in-place chapter editor. The list lives in `all` and the record being edited in `editing`;
 * render() shows the editor whenever `editing` is set and the list otherwise. Editor inputs write
 * straight into that JSON copy, and nothing reaches the server until save() sends a cleaned
 * chapters array and returns to the list.
 */
package ir.melmeno.app.ui.admin

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.json
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.admin.crud.AdminSpecs
import ir.melmeno.app.ui.advisor.simpleWatcher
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
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * مدیریت سرفصل‌های درسی (فصل‌ها و زیرفصل‌ها و بازه‌ی صفحه‌شان).
 *
 * لیست سرفصل‌های یک پایه/رشته؛ ویرایش پیشرفته‌ی فصل/زیرفصل‌ها + ساخت سرفصلِ تازه.
 */
class CurriculumAdminActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Replaced as a whole on each load(); the list view filters it locally, so switching chips
     * needs no network call.
     */
    private var all = listOf<JsonObject>()
    private var field = "تجربی"   // تجربی به‌عنوان پیش‌فرض
    private var grade = "دوازدهم"
    private val grades = listOf("دهم", "یازدهم", "دوازدهم")

    /** در حالِ ویرایشِ پیشرفتهٔ این یک سرفصل هستیم؛ وگرنه نما = لیست. */
    private var editing: JsonObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("📖 سرفصل‌ها")
        // Pull-to-refresh runs the same load() as startup, so it also re-syncs the record open in
        // the editor.
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // A response without a JSON array leaves `all` empty, and the list then shows its
            // empty-state message.
            all = Api.get(this@CurriculumAdminActivity, "api/curriculum").arr?.objs() ?: emptyList()
            screen.refresh.isRefreshing = false
            // اگر الان در ویرایش هستیم، نسخه‌ی داده‌شده را با داده‌ی تازه تطبیق بده (تا همگام بماند)
            editing?.let { cur -> editing = all.firstOrNull { it.str("_id") == cur.str("_id") }?.deepCopy() ?: cur }
            // After a reload, `editing` is a deep copy of the fresh server object with the same
            // `_id`, or keeps the old object if that id is no longer listed.
            render()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While editing, back returns to the list and drops the deep copy, so unsaved changes are
        // lost.
        if (editing != null) { editing = null; render(); return }
        super.onBackPressed()
    }

    /**
     * Rebuilds all content views on each call; every chip, button and editor action changes state
     * first and then calls render().
     */
    private fun render() {
        val ed = editing
        if (ed != null) { renderEditor(ed); return }
        screen.titleView.text = "📖 سرفصل‌ها"
        val c = screen.content
        c.removeAllViews()

        val ctx = this
        val fchips = ctx.hbox()
        AdminSpecs.FIELDS.forEach { f -> fchips.addView(ctx.chip(f, f == field) { field = f; render() }) }
        c.addView(fchips)
        val gchips = ctx.hbox()
        grades.forEach { g -> gchips.addView(ctx.chip(g, g == grade) { grade = g; render() }) }
        c.addView(gchips)

        // Only records whose field and grade both match the selected chips are listed.
        val list = all.filter { it.str("field") == field && it.str("grade") == grade }

        c.addView(ctx.button("➕ درسِ جدید") {
            promptText("نامِ درس (دقیقاً مثلِ لیستِ درس‌ها، مثلاً «زیست‌شناسی ۳»)") { name ->
                if (name.isBlank()) return@promptText
                lifecycleScope.launch {
                    val r = Api.post(this@CurriculumAdminActivity, "api/curriculum",
                        json("field" to field, "grade" to grade, "subject" to name))
                    // A newly created record is put in `editing` before load(), which replaces it
                    // with the fetched object of the same `_id`, so the editor opens on the new
                    // subject.
                    if (r.ok) { editing = r.obj; load() }
                    else ctx.toast(r.message)
                }
            }
        }.apply { layoutParams = lp().apply { setMargins(0, ctx.dp(8), 0, ctx.dp(10)) } })

        if (list.isEmpty()) c.addView(ctx.empty("برای $field — $grade هنوز سرفصلی ثبت نشده", "📖"))

        list.forEach { cur ->
            val row = ctx.card(14, 12, 8)
            val line = ctx.hbox()
            val col = ctx.vbox().apply { layoutParams = lp(0, -2, 1f) }
            col.addView(ctx.title(cur.str("subject"), 15f))
            val chapters = cur.arr("chapters").objs()
            // Totals subchapters across all chapters; chapters holding 3 and 2 subchapters give 5.
            val subs = chapters.sumOf { it.arr("subChapters").size() }
            col.addView(ctx.muted("${chapters.size.fa()} فصل · ${subs.fa()} زیرفصل"))
            line.addView(col)
            line.addView(ctx.headerIcon(R.drawable.ic_trash, "حذف") {
                confirm("همه‌ی سرفصل‌های «${cur.str("subject")}» حذف بشه؟", "حذف") {
                    lifecycleScope.launch {
                        // Deletes the whole record by `_id`; on success the list is refetched
                        // rather than edited locally.
                        val r = Api.delete(this@CurriculumAdminActivity, "api/curriculum/${cur.str("_id")}")
                        if (r.ok) load() else ctx.toast(r.message)
                    }
                }
            }.apply { setColorFilter(ctx.col(R.color.colorRed)) })
            row.addView(line)
            // The editor works on a deep copy, so edits leave the object in `all` untouched until
            // a save and reload.
            row.setOnClickListener { editing = cur.deepCopy(); render() }   // ← ویرایشِ پیشرفته
            c.addView(row)
        }
    }

    // ───────── ویرایشگرِ پیشرفتهٔ فصل/زیرفصل‌ها ─────────
    private fun renderEditor(d: JsonObject) {
        screen.titleView.text = "📖 ${d.str("subject")}"
        val c = screen.content
        c.removeAllViews()
        val ctx = this

        c.addView(ctx.muted("${d.str("field")} · ${d.str("grade")} — نام و بازه‌ی صفحه‌ی هر فصل/زیرفصل رو وارد کن.")
            .apply { setPadding(ctx.dp(4), 0, ctx.dp(4), ctx.dp(8)) })

        // Every editor action mutates this array in place; render() redraws from it, so indices i
        // and j always match the current order.
        val chapters = d.arr("chapters")
        chapters.objs().forEachIndexed { i, ch ->
            val box = ctx.card(14, 12, 10)
            val head = ctx.hbox()
            head.addView(ctx.text("فصل ${(i + 1).fa()}", 13f, R.color.colorPrimaryLight, true)
                .apply { layoutParams = lp(0, -2, 1f) })
            // The first chapter gets no up arrow; the rotated chevron swaps chapter i with i - 1.
            if (i > 0) head.addView(ctx.headerIcon(R.drawable.ic_chevron, "بالا") { swap(chapters, i, i - 1) }
                .apply { rotation = 90f })
            head.addView(ctx.headerIcon(R.drawable.ic_trash, "حذفِ فصل") {
                // After removal, render() renumbers the remaining chapters from 1.
                confirm("فصل حذف بشه؟", "حذف") { chapters.remove(i); render() }
            }.apply { setColorFilter(ctx.col(R.color.colorRed)) })
            box.addView(head)

            box.addView(field(ch, "name", "نامِ فصل"))

            // آرایه‌ی زیرفصل‌ها را اگر هنوز نیست به فصل وصل کن تا تغییرات در خودِ داده بمانند
            val subs = ch.arr("subChapters")
            if (!ch.has("subChapters")) ch.add("subChapters", subs)
            subs.objs().forEachIndexed { j, sub ->
                val srow = ctx.hbox()
                srow.setPadding(0, ctx.dp(6), 0, 0)
                srow.addView(field(sub, "name", "زیرفصل ${(j + 1).fa()}")
                    .apply { layoutParams = lp(0, -2, 2f); (layoutParams as LinearLayout.LayoutParams).marginEnd = ctx.dp(6) })
                srow.addView(field(sub, "pageRange", "صفحه")
                    .apply { layoutParams = lp(0, -2, 1f) })
                srow.addView(ctx.headerIcon(R.drawable.ic_close, "حذف") {
                    // Removes the subchapter at once, with no confirmation, unlike chapter
                    // removal.
                    subs.remove(j); render()
                }.apply { setColorFilter(ctx.col(R.color.colorRed)) })
                box.addView(srow)
            }
            box.addView(ctx.text("➕ زیرفصل", 13f, R.color.colorPrimaryLight, true).apply {
                setPadding(ctx.dp(4), ctx.dp(10), ctx.dp(4), ctx.dp(2))
                setOnClickListener {
                    subs.add(json("name" to "", "pageRange" to ""))
                    // Re-adding the array keeps it stored under the chapter's key, so the new
                    // empty row survives the redraw.
                    ch.add("subChapters", subs); render()
                }
            })
            c.addView(box)
        }

        c.addView(ctx.button("➕ فصلِ جدید", R.drawable.bg_button_glass) {
            chapters.add(json("name" to "").apply { add("subChapters", JsonArray()) })
            // Storing the array on d makes sure a chapter added to a record that had no "chapters"
            // key is kept.
            d.add("chapters", chapters); render()
        }.apply { layoutParams = lp().apply { bottomMargin = ctx.dp(10) } })

        c.addView(ctx.button("💾 ذخیره‌ی سرفصل") { save(d) }
            .apply { layoutParams = lp().apply { bottomMargin = ctx.dp(28) } })
    }

    /**
     * Returns an input bound to o[key]: it starts with the current value, and each text change
     * writes the new string back, so the JSON always holds what is on screen.
     */
    private fun field(o: JsonObject, key: String, hint: String): EditText =
        input(hint).apply {
            setText(o.str(key))
            layoutParams = lp().apply { topMargin = this@CurriculumAdminActivity.dp(6) }
            addTextChangedListener(simpleWatcher { o.addProperty(key, it) })
        }

    private fun swap(arr: JsonArray, i: Int, j: Int) {
        // Swaps the two elements in place and redraws so the new order appears.
        val tmp = arr[i]; arr[i] = arr[j]; arr[j] = tmp; render()
    }

    /** ذخیره — فصل/زیرفصل‌های بی‌نام کنار گذاشته می‌شوند و ترتیب از نو شماره می‌خورد. */
    private fun save(d: JsonObject) {
        currentFocus?.clearFocus()
        val chapters = JsonArray()
        // Chapters with blank names are dropped and the rest renumbered; for names "A", "", "B", A
        // gets order 0 and B gets order 1, and the blank chapter's subchapters are dropped with
        // it.
        d.arr("chapters").objs().filter { it.str("name").isNotBlank() }.forEachIndexed { i, ch ->
            val cc = json("name" to ch.str("name").trim(), "order" to i)
            val subs = JsonArray()
            ch.arr("subChapters").objs().filter { it.str("name").isNotBlank() }.forEachIndexed { j, s ->
                subs.add(json("name" to s.str("name").trim(), "pageRange" to s.str("pageRange").trim(), "order" to j))
            }
            cc.add("subChapters", subs)
            chapters.add(cc)
        }
        lifecycleScope.launch {
            // The PUT body carries only the rebuilt chapters array; the record is addressed by its
            // `_id`.
            val r = Api.put(this@CurriculumAdminActivity, "api/curriculum/${d.str("_id")}",
                json().apply { add("chapters", chapters) })
            // On success the editor closes and the list is refetched; on failure the editor stays
            // open with the edits still in place.
            if (r.ok) { toast("✅ ذخیره شد"); editing = null; load() } else toast(r.message)
        }
    }
}
