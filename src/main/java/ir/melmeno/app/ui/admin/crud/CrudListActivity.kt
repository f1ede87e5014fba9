/*
 * Shows a configurable admin list screen driven by a Spec looked up by key, with filter chips, a
 * text search, per-row image, toggle, badges and action chips, and delete with confirmation. Each
 * onResume calls load, which fetches the list through Api, stores the parsed objects in items and
 * calls render. render rebuilds the header, filter bar and search box and creates listBox;
 * renderList then fills only that box from items, the chosen filter index and the query. Every
 * successful action or delete calls load again, so the whole list is refreshed from the server.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.JsonObject

import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.advisor.simpleWatcher
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox

import kotlinx.coroutines.launch

/**
 * لیست عمومی برای مدل‌های ادمین بر اساس [Spec]: لیست + فیلتر/جست‌وجو + ساخت/ویرایش +
 * فعال/غیرفعال + دکمه‌های اختصاصی + حذف.
 */
class CrudListActivity : GlassActivity() {

    /**
     * Resolved in onCreate from the "spec" intent extra; when the registry has no match the
     * activity finishes before screen is assigned.
     */
    internal lateinit var spec: Spec
    private lateinit var screen: Screen
    private var items: List<JsonObject> = emptyList()
    /**
     * Indexes the combined chip list built in render, so chip i and filter i always refer to the
     * same predicate.
     */
    private var filter = 0 // ۰ = همه، n>۰ = filters[n-1]
    /**
     * Kept across render calls so the rebuilt search box is refilled with setText(query) and the
     * typed text is not lost.
     */
    private var query = ""
    /**
     * Null until the first render; renderList returns early while it is null.
     */
    private var listBox: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spec = CrudRegistry.get(intent.getStringExtra("spec") ?: "") ?: run { finish(); return }
        screen = glassScreen(spec.title)
        if (spec.createUrl != null) {
            screen.headerActions.addView(headerIcon(R.drawable.ic_plus, "جدید") { CrudRegistry.openEdit(this, spec.key, null) })
        }
        screen.refresh.setOnRefreshListener { load() }
    }

    /**
     * The isInitialized check covers the case where onCreate finished early and never assigned
     * screen, which would otherwise make load throw.
     */
    override fun onResume() { super.onResume(); if (::screen.isInitialized) load() }

    fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // Even when r.ok is false, items is still replaced with spec.itemsOf(r) and the list
            // is re-rendered, after the error toast.
            val r = Api.get(this@CrudListActivity, spec.listUrl, spec.listQuery)
            screen.refresh.isRefreshing = false
            if (!r.ok) toast(r.message)
            items = spec.itemsOf(r)
            render()
        }
    }

    private fun render() {
        val root = screen.content
        // The whole screen is rebuilt here, so a filter chip tap calls render to redraw the
        // selected highlight along with the list.
        root.removeAllViews()

        if (spec.intro.isNotBlank()) {
            root.addView(muted(spec.intro).apply { setPadding(dp(4), 0, dp(4), dp(8)) })
        }
        if (spec.createUrl != null) {
            root.addView(button("➕ افزودنِ جدید") { CrudRegistry.openEdit(this, spec.key, null) }
                .apply { layoutParams = lp().apply { bottomMargin = dp(10) } })
        }

        // نوارِ فیلتر با شمارش
        if (spec.filters.isNotEmpty()) {
            val bar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            // Prepending the always-true "همه" entry shifts indexes by one: i = 0 shows
            // everything, and i = 2 maps to spec.filters[1].
            val all = listOf("همه" to { _: JsonObject -> true }) + spec.filters
            all.forEachIndexed { i, (label, pred) ->
                val n = items.count(pred)
                bar.addView(chip("$label (${fa(n)})", i == filter) { filter = i; render() })
            }
            root.addView(hscroll(bar).apply { layoutParams = lp().apply { bottomMargin = dp(8) } })
        }

        // جست‌وجوی سبک بالای ۶ مورد
        if (items.size > 6) {
            val search = input("🔍 جست‌وجو").apply {
                setText(query)
                layoutParams = lp().apply { bottomMargin = dp(10) }
                // Typing calls renderList rather than render, so the EditText is not recreated and
                // keeps its focus.
                addTextChangedListener(simpleWatcher { query = it; renderList() })
            }
            root.addView(search)
        }

        listBox = vbox().also { root.addView(it) }
        renderList()
    }

    private fun renderList() {
        val box = listBox ?: return
        box.removeAllViews()
        // Mirrors the index shift from render: filter = 2 selects spec.filters[1].second.
        val pred: (JsonObject) -> Boolean = if (filter == 0) { { _: JsonObject -> true } } else spec.filters[filter - 1].second
        val visible = items.filter(pred).filter {
            // A plain case-sensitive substring test on title, a space and subtitle. For example,
            // the query " ab " is trimmed to "ab" before matching.
            if (query.isBlank()) true else (spec.itemTitle(it) + " " + spec.itemSub(it)).contains(query.trim())
        }
        if (visible.isEmpty()) {
            // Tells "nothing recorded yet" (items is empty) apart from "nothing matched" (the
            // filter or search hid every item).
            box.addView(empty(if (items.isEmpty()) "هنوز چیزی ثبت نشده" else "موردی پیدا نشد", "🗂️"))
            return
        }
        visible.forEach { box.addView(row(it)) }
    }

    private fun row(o: JsonObject): LinearLayout {
        val c = card(14, 12, 10)
        val top = hbox()

        // تصویر (در صورت وجود)
        spec.itemImage?.invoke(o)?.let { img ->
            imgUrl(img)?.let { url ->
                val iv = ImageView(c.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    clipToOutline = true
                    setBackgroundResource(R.drawable.bg_glass_tile)
                    layoutParams = LinearLayout.LayoutParams(dp(58), dp(58)).apply { marginEnd = dp(12) }
                    Glide.with(this@CrudListActivity).load(url).into(this)
                }
                top.addView(iv)
            }
        }

        // A zero width with weight 1 lets the text column take the leftover space, which pushes
        // the toggle to the row's end.
        val body = vbox().apply { layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) }
        body.addView(title(spec.itemTitle(o).ifBlank { "—" }, 14.5f).apply { maxLines = 2 })
        spec.itemSub(o).takeIf { it.isNotBlank() }?.let { s ->
            body.addView(muted(s).apply { maxLines = 3 })
        }
        top.addView(body)

        // دکمهٔ فعال/غیرفعال
        if (spec.toggleUrl != null) {
            val active = o.bool(spec.activeKey)
            val tgl = text(if (active) "فعال" else "غیرفعال", 12f,
                if (active) R.color.white else R.color.colorTextSecondary, true).apply {
                setBackgroundResource(if (active) R.drawable.bg_button_green else R.drawable.bg_pill_neutral)
                setPadding(dp(10), dp(5), dp(10), dp(5))
                layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT)
                // Wrapping the toggle URL in an Action sends it through run, so a success toast
                // and a reload follow just as for other actions.
                setOnClickListener { run(Action({ "" }, { spec.toggleUrl!!(it.str("_id")) }), o) }
            }
            top.addView(tgl)
        }
        c.addView(top)

        // پیل‌ها
        val pills = spec.badges(o)
        if (pills.isNotEmpty()) {
            val pr = hbox().apply { setPadding(0, dp(6), 0, 0) }
            pills.forEach { (t, color) -> pr.addView(pill(t, color)) }
            c.addView(pr)
        }

        // نوار اقدام (chips)
        val acts = LinearLayout(c.context).apply { orientation = LinearLayout.HORIZONTAL }
        // Editing needs both an update URL and at least one field; the same condition governs the
        // row tap fallback below.
        if (spec.updateUrl != null && spec.fields.isNotEmpty()) {
            acts.addView(chip("✏️ ویرایش", false) { edit(o) })
        }
        spec.actions.filter { it.visible(o) }.forEach { a ->
            acts.addView(chip(a.label(o), false) { run(a, o) })
        }
        if (spec.deleteUrl != null) acts.addView(chip("🗑 حذف", false) { confirmDelete(o) })
        if (acts.childCount > 0) c.addView(hscroll(acts).apply { layoutParams = lp().apply { topMargin = dp(8) } })

        // spec.openItem takes precedence over editing. When neither applies, the tap does nothing.
        c.setOnClickListener {
            when {
                spec.openItem != null -> spec.openItem!!.invoke(this, o)
                spec.updateUrl != null && spec.fields.isNotEmpty() -> edit(o)
            }
        }
        return c
    }

    // ── ویرایش ──
    private fun edit(o: JsonObject) {
        // Without a detail URL the list object itself is edited. Otherwise the full record is
        // fetched by _id, and the list object is used if the response has no obj.
        val det = spec.detailUrl
        if (det == null) { CrudRegistry.openEdit(this, spec.key, o); return }
        lifecycleScope.launch {
            val r = Api.get(this@CrudListActivity, det(o.str("_id")))
            CrudRegistry.openEdit(this@CrudListActivity, spec.key, r.obj ?: o)
        }
    }

    // ── اقدام عمومی: ورودی یا تایید، سپس درخواست ──
    private fun run(a: Action, o: JsonObject) {
        // A custom onClick replaces the whole prompt, confirm and request flow.
        a.onClick?.let { it(this, o); return }
        val go: (JsonObject) -> Unit = { extra ->
            lifecycleScope.launch {
                val body = a.body?.invoke(o) ?: JsonObject()
                // Dialog values are added after the spec's body, so a key present in both takes
                // the dialog value, since JsonObject.add replaces existing members.
                extra.entrySet().forEach { (k, v) -> body.add(k, v) }
                val url = a.url(o)
                // Any method other than POST or DELETE is sent as PUT.
                val r = when (a.method) {
                    "POST" -> Api.post(this@CrudListActivity, url, body)
                    "DELETE" -> Api.delete(this@CrudListActivity, url)
                    else -> Api.put(this@CrudListActivity, url, body)
                }
                if (r.ok) { toast("✅ انجام شد"); load() }
                else toast(r.message)
            }
        }
        // A prompt shows a text field and, if promptNumberKey is set, a score field first. Its
        // content is parsed as a double: "7.5" sends 7.5, while "abc" or blank sends 0.0.
        if (a.prompt != null) {
            val box = vbox(20, 8)
            var score: EditText? = null
            if (a.promptNumberKey != null) {
                score = input("امتیاز", numeric = true).also { box.addView(it) }
            }
            val fb = input(a.prompt, true).also { it.layoutParams = lp().apply { topMargin = dp(8) }; box.addView(it) }
            AlertDialog.Builder(this).setTitle(a.label(o)).setView(box)
                .setPositiveButton("تأیید") { _, _ ->
                    go(JsonObject().apply {
                        addProperty(a.promptKey, fb.text.toString().trim())
                        if (a.promptNumberKey != null) addProperty(a.promptNumberKey, score?.text?.toString()?.toDoubleOrNull() ?: 0.0)
                    })
                }
                .setNegativeButton("انصراف", null).show()
        } else if (a.confirm != null) {
            // With no prompt, a confirm message asks yes/no first. With neither, the request is
            // sent straight away.
            AlertDialog.Builder(this).setMessage(a.confirm)
                .setPositiveButton("بله") { _, _ -> go(JsonObject()) }
                .setNegativeButton("انصراف", null).show()
        } else go(JsonObject())
    }

    private fun confirmDelete(o: JsonObject) {
        AlertDialog.Builder(this)
            .setMessage("«${spec.itemTitle(o)}» حذف بشه؟ این کار برگشت\u200cپذیر نیست.")
            .setPositiveButton("حذف") { _, _ ->
                lifecycleScope.launch {
                    // deleteUrl is non-null here because the delete chip is only added when it is
                    // set.
                    val r = Api.delete(this@CrudListActivity, spec.deleteUrl!!(o.str("_id")))
                    if (r.ok) { toast("حذف شد"); load() } else toast(r.message)
                }
            }
            .setNegativeButton("انصراف", null).show()
    }
}
