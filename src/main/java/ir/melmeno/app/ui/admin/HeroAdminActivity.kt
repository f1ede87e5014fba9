/*
 * Admin screen for the home-page hero: it fetches a JSON config from api/hero/admin, lets the user
 * edit four headline strings and a list of electrons, then PUTs the result to api/hero. The
 * JsonObject cfg is the only working copy. Text fields write into it on every keystroke, while
 * chips, add and delete buttons change it and then call render, which rebuilds every view from it.
 * openElectron picks the single card shown in full edit mode, and a successful save closes it and
 * reloads from the server.
 */
package ir.melmeno.app.ui.admin

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.json
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.network.strs
import ir.melmeno.app.ui.advisor.simpleWatcher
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
import ir.melmeno.app.ui.widget.sectionTitle
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * مدیریت هیروی صفحه‌ی اصلی: شعارها و الکترون‌ها همراه با زیرشاخه‌هایشان.
 */
class HeroAdminActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Working copy of the hero config: load replaces it, and edits change it in place until save
     * sends it.
     */
    private var cfg = JsonObject()
    /** کدام الکترون در حالت باز است (ویرایش). */
    private var openElectron = -1 // -1 = همگی بسته

    /**
     * colors and colorFa are paired by index, so both lists must keep the same length and order.
     */
    private val colors = listOf("purple", "cyan", "orange", "pink", "green", "blue", "amber", "red")
    private val colorFa = listOf("بنفش", "فیروزه‌ای", "نارنجی", "صورتی", "سبز", "آبی", "کهربایی", "قرمز")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("⚛️ هیروی صفحه‌ی اصلی")
        // Pull-to-refresh replaces cfg with the server copy, so any unsaved edits are dropped.
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@HeroAdminActivity, "api/hero/admin")
            screen.refresh.isRefreshing = false
            // On a failed request the message is shown and cfg falls back to an empty object, so
            // render shows blank fields and no electrons.
            cfg = r.obj ?: JsonObject().also { toast(r.message) }
            render()
        }
    }

    /**
     * Builds an input bound to one string key of o; it is filled before the watcher is added, so
     * filling it does not write back.
     */
    private fun tf(o: JsonObject, key: String, hint: String, multi: Boolean = false): EditText =
        input(hint, multi).apply {
            setText(o.str(key))
            layoutParams = lp().apply { topMargin = dp(6) }
            // Each change writes straight into o, so cfg stays current without a render; render is
            // not called here, which keeps focus in the field.
            addTextChangedListener(simpleWatcher { o.addProperty(key, it) })
        }

    /**
     * Rebuilds the whole screen from cfg, and is called after every structural change so each
     * view's captured index matches the current arrays.
     */
    fun render() {
        val c = screen.content
        // Old views hold stale indices and bindings, so they are removed before rebuilding.
        c.removeAllViews()

        // ----- سرصفحه -----
        card().apply {
            addView(title("✨ شعارها", 15f))
            addView(tf(cfg, "kicker", "برچسبِ بالای عنوان (اختیاری)"))
            addView(tf(cfg, "titleLine1", "خطِ اولِ شعار"))
            addView(tf(cfg, "titleLine2", "خطِ دومِ شعار"))
            addView(tf(cfg, "subtitle", "زیرعنوان", true))
        }.also(c::addView)

        // ----- الکترون‌ها -----
        val arr = cfg.arr("electrons").also { if (!cfg.has("electrons")) cfg.add("electrons", it) }
        // The count shown comes from the array as it stands at this render.
        c.addView(sectionTitle("⚛️ الکترون‌ها (${fa(arr.size())})"))

        arr.objs().forEachIndexed { i, e ->
            card(14, 12, 10).apply {
                /* ---- سرِ کارت: عنوان · فعال · 🗑 ---- */
                addView(hbox().apply {
                    // An untitled electron shows its 1-based position, so index 0 is shown as
                    // electron 1, formatted by fa.
                    addView(title(e.str("title").ifBlank { "الکترونِ ${fa(i + 1)}" }, 15f)
                        .apply { layoutParams = lp(0, -2, 1f) })
                    addView(pill(
                        if (e.bool("isActive", true)) "فعال" else "غیرفعال",
                        if (e.bool("isActive", true)) R.color.colorGreen else R.color.colorTextMuted
                    ))
                    addView(headerIcon(R.drawable.ic_trash, "حذف") {
                        confirm("این الکترون حذف بشه؟", "حذف") {
                            arr.remove(i)
                            // Keeps the same electron open after a removal. With openElectron at
                            // 3, deleting 1 moves it to 2, deleting 3 closes all cards, and
                            // deleting 5 leaves it at 3.
                            if (i < openElectron) openElectron-- else if (i == openElectron) openElectron = -1
                            render()
                        }
                    }.apply { setColorFilter(col(R.color.colorRed)) })
                })

                // Only the card whose index equals openElectron is expanded; tapping a collapsed
                // card opens it and closes any other.
                if (openElectron != i) {
                    addView(muted(
                        "${fa(e.arr("items").size())} زیرشاخه · ${if (e.str("source") == "plans") "از طرح‌ها" else "دستی"} — برای ویرایش بزن"))
                    setOnClickListener { openElectron = i; render() }
                } else {
                    /* ---- ویرایش کامل این الکترون ---- */
                    addView(tf(e, "title", "عنوان"))
                    addView(tf(e, "enTitle", "عنوانِ انگلیسی"))
                    addView(tf(e, "description", "توضیح", true))

                    /* رنگ */
                    addView(hscroll(LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        colors.forEachIndexed { ci, key ->
                            addView(chip(colorFa[ci], e.str("color") == key) {
                                e.addProperty("color", key); render()
                            })
                        }
                    }).apply { layoutParams = lp().apply { topMargin = dp(8) } })

                    /* منبع + فعالیت */
                    addView(hbox().apply {
                        // Any source other than "plans", including a missing one, counts as manual
                        // here and in the collapsed summary.
                        addView(chip("✍️ دستی", e.str("source") != "plans") {
                            e.addProperty("source", "manual"); render()
                        })
                        addView(chip("💎 از طرح‌ها", e.str("source") == "plans") {
                            e.addProperty("source", "plans"); render()
                        })
                        // The chip shows the current state, and tapping it stores the negation of
                        // that same reading.
                        addView(chip(if (e.bool("isActive", true)) "✅ فعال" else "⛔ غیرفعال", e.bool("isActive", true)) {
                            e.addProperty("isActive", !e.bool("isActive", true)); render()
                        })
                    })

                    /* زیرشاخه‌ها */
                    val items = e.arr("items").also { if (!e.has("items")) e.add("items", it) }
                    // If the electron had no items key, the array is stored under it before the
                    // loop, so sub-items added later belong to e.
                    items.objs().forEachIndexed { si, sub ->
                        vbox(12, 10, R.drawable.bg_input).apply {
                            layoutParams = lp().apply { topMargin = dp(10) }
                            addView(hbox().apply {
                                addView(text("زیرشاخه‌ی ${fa(si + 1)}", 12.5f,
                                    R.color.colorPrimaryLight, true).apply { layoutParams = lp(0, -2, 1f) })
                                addView(headerIcon(R.drawable.ic_close, "حذف") {
                                    // si is captured from this render, and render right after the
                                    // removal renumbers the rest.
                                    items.remove(si); render()
                                }.apply { setColorFilter(col(R.color.colorRed)) })
                            })
                            addView(tf(sub, "title", "عنوان"))
                            addView(tf(sub, "description", "توضیحِ کوتاه"))
                            // Links are forced left-to-right so paths and URLs read correctly
                            // inside right-to-left text.
                            addView(tf(sub, "link", "لینک (/answersheet.html یا https://…)").apply { textDirection = View.TEXT_DIRECTION_LTR })
                            addView(tf(sub, "badge", "برچسب (اختیاری)"))
                            // نکته‌ها هر خط یکی
                            addView(input("نکته‌ها — هر خط یکی", true).apply {
                                setText(sub.arr("points").strs().joinToString("\n"))
                                layoutParams = lp().apply { topMargin = dp(6) }
                                // Each change replaces points with a fresh array of the trimmed,
                                // non-blank lines, so " a \n\n b " is stored as ["a","b"].
                                addTextChangedListener(simpleWatcher { txt ->
                                    sub.add("points", JsonArray().apply { txt.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { add(it) } })
                                })
                            })
                        }.also { addView(it) }
                    }
                    addView(text("➕ زیرشاخه", 13f, R.color.colorPrimaryLight, true).apply {
                        setPadding(dp(4), dp(10), dp(4), dp(2))
                        // A new sub-item starts with an empty title only; its other fields are
                        // added as they are typed.
                        setOnClickListener { items.add(json("title" to "")); render() }
                    })
                }
            }.also(c::addView)
        }

        button("➕ الکترونِ جدید", R.drawable.bg_button_glass) {
            arr.add(json("title" to "", "color" to "purple", "source" to "manual", "isActive" to true)
                .apply { add("items", JsonArray()) })
            // The new electron is last, so setting openElectron to size minus one opens it for
            // editing at once.
            openElectron = arr.size() - 1
            render()
        }.apply { layoutParams = lp().apply { bottomMargin = dp(10) } }.also(c::addView)

        button("💾 ذخیره و انتشار") { save() }
            .apply { layoutParams = lp().apply { bottomMargin = dp(28) } }.also(c::addView)
    }

    private fun save() {
        // Takes focus off the field being edited before the body is built.
        currentFocus?.clearFocus()
        // Only the four headline strings and the electrons array are sent; any other keys in cfg
        // are left out.
        val body = json(
            "kicker" to cfg.str("kicker"), "titleLine1" to cfg.str("titleLine1"),
            "titleLine2" to cfg.str("titleLine2"), "subtitle" to cfg.str("subtitle")
        ).also { it.add("electrons", cfg.arr("electrons")) }
        lifecycleScope.launch {
            val r = Api.put(this@HeroAdminActivity, "api/hero", body)
            // On success the cards are collapsed and load fetches the stored config again; on
            // failure cfg keeps the edits so the user can retry.
            if (r.ok) { toast("✅ ذخیره شد و روی سایت اعمال شد"); openElectron = -1; load() }
            else toast(r.message)
        }
    }
}
