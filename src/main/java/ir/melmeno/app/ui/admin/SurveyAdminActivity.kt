/*
 * Shows an admin survey screen that fetches pending calls, completed responses, advisor scores and
 * settings at the same time, then rebuilds the whole view from those four cached fields. load()
 * fills the fields and then calls render(), which reads the current tab index and draws only that
 * tab's cards. Actions that change server data, such as marking a response reviewed or submitting
 * a phone form, call load() again so counts and lists refresh. The fifth tab chip opens a separate
 * questions activity instead of switching tabs. phoneForm() builds a dialog from a pending item's
 * answers array and reads the entered values through closures only when submit is pressed.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.dbl
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// پنلِ نظرسنجی — ۵ تب + متنِ معرفی + فرمِ ثبت پاسخِ تلفنی / بازبینی.
class SurveyAdminActivity : GlassActivity() {
    private lateinit var screen: Screen
    /**
     * Index of the visible tab, from 0 to 3; 4 is never stored because that chip launches another
     * activity.
     */
    private var tab = 0
    /**
     * These fields hold the last fetched data and are the only source render() reads, so render()
     * must run after load() has filled them.
     */
    private var pending: List<JsonObject> = emptyList()
    private var responses: List<JsonObject> = emptyList()
    private var scores: List<JsonObject> = emptyList()
    private var settings: JsonObject = JsonObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("🗳️ نظرسنجی")
        // Pull-to-refresh reruns the same full four-request load.
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // All four requests start before any await, so they run concurrently and the wait is
            // about as long as the slowest request, not the sum of all four.
            val pD = async { Api.get(this@SurveyAdminActivity, "api/survey/pending") }
            val rD = async { Api.get(this@SurveyAdminActivity, "api/survey/responses", mapOf("status" to "completed")) }
            val sD = async { Api.get(this@SurveyAdminActivity, "api/survey/advisor-scores") }
            val eD = async { Api.get(this@SurveyAdminActivity, "api/survey/settings") }
            // When a response has no array (or no object, for settings), the field falls back to
            // empty, so render() shows the empty state instead of failing.
            pending = pD.await().arr?.objs() ?: emptyList()
            responses = rD.await().arr?.objs() ?: emptyList()
            scores = sD.await().arr?.objs() ?: emptyList()
            settings = eD.await().obj ?: JsonObject()
            // The spinner stops only after all four awaits have finished.
            screen.refresh.isRefreshing = false
            render()
        }
    }

    private fun render() {
        val root = screen.content
        // Everything is cleared and redrawn, including the tab strip, so each tab switch or reload
        // rebuilds the chips with the right selected state and counts.
        root.removeAllViews()
        val tabScroll = hscroll(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            // The first two labels show list sizes through fa; for example, three pending items
            // put 3 in the call tab label.
            listOf("📞 تماس‌ها (${fa(pending.size)})", "📋 پاسخ‌ها (${fa(responses.size)})",
                "⭐ امتیازِ مشاوره‌ها", "⚙️ تنظیمات", "❓ سوال‌ها").forEachIndexed { i, l ->
                addView(chip(l, i == tab) {
                    // Index 4 is a link to another screen, so tab stays unchanged and no re-render
                    // happens.
                    if (i == 4) {
                        startActivity(Intent(this@SurveyAdminActivity,
                            AdminSurveyQuestionsActivity::class.java))
                    } else {
                        tab = i
                        render()
                    }
                })
            }
        })
        root.addView(tabScroll.apply { layoutParams = lp().apply { bottomMargin = dp(8) } })

        when (tab) {
            0 -> {
                if (pending.isEmpty()) root.addView(empty("تماسِ در انتظاری نیست", "📞"))
                pending.forEach { p ->
                    root.addView(card(14, 12, 10).apply {
                        addView(title(p.obj("student")?.str("name") ?: "—", 15f))
                        addView(muted("مشاور: ${p.obj("advisor")?.str("name") ?: "—"} · روزِ ${fa(p.int("milestoneDay"))} · ${fa(p.obj("student")?.str("phone") ?: "")}"))
                        addView(hbox().apply {
                            setPadding(0, dp(8), 0, 0)
                            addView(chip("📞 تماس", false) {
                                val phone = p.obj("student")?.str("phone") ?: ""
                                // ACTION_DIAL opens the dialer with the number filled in; when the
                                // phone is missing, the URI is just "tel:" with no number.
                                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                            })
                            // The pending item itself is passed: phoneForm uses its answers array
                            // as the question template and its _id in the submit URL.
                            addView(chip("📝 ثبتِ جواب‌ها", false) { phoneForm(p) })
                        })
                    })
                }
            }
            1 -> {
                if (responses.isEmpty()) root.addView(empty("پاسخی ثبت نشده", "📋"))
                responses.forEach { r ->
                    root.addView(card(14, 12, 10).apply {
                        addView(hbox().apply {
                            addView(title(r.obj("student")?.str("name") ?: "—", 14.5f).apply {
                                // Zero width with weight 1 lets the name fill the remaining row
                                // space, which pushes the badge to the right edge.
                                layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                            })
                            // The badge appears only for self-submitted responses not yet
                            // reviewed; the review chip below uses the same condition.
                            if (r.str("method") == "self" && !r.bool("reviewedByAdmin"))
                                addView(pill("جدید", R.color.colorOrange))
                        })
                        addView(muted("مشاور: ${r.obj("advisor")?.str("name") ?: "—"} · روزِ ${fa(r.int("milestoneDay"))} · ${if (r.str("method") == "phone") "تلفنی" else "خودکار"}"))
                        // The display value depends on questionType. A rating shows the star count
                        // unless ratingValue is missing or JSON null (4 gives "⭐ ۴"). A boolean
                        // shows yes or no plus any text. Anything else shows its text, or a dash
                        // when it is blank.
                        r.arr("answers").objs().forEach { a ->
                            val v = when (a.str("questionType")) {
                                "rating" -> if (a.has("ratingValue") && !a["ratingValue"].isJsonNull) "⭐ ${fa(a.int("ratingValue"))}" else "—"
                                "boolean" -> "${if (a.bool("boolValue")) "بله" else "خیر"}${if (a.str("textValue").isNotBlank()) " — ${a.str("textValue")}" else ""}"
                                else -> a.str("textValue").ifBlank { "—" }
                            }
                            addView(secondary("• ${a.str("questionText")}: $v", 12.5f).apply {
                                setPadding(0, dp(4), 0, 0)
                            })
                        }
                        if (r.str("adminNote").isNotBlank())
                            addView(secondary("💬 ${r.str("adminNote")}", 12.5f).apply { setPadding(0, dp(4), 0, 0) })
                        if (r.str("method") == "self" && !r.bool("reviewedByAdmin"))
                            addView(chip("✔️ بازبینی شد", false) {
                                lifecycleScope.launch {
                                    // load() runs after the PUT whatever the result, so the badge
                                    // and chip disappear only if the server now reports the
                                    // response as reviewed.
                                    Api.put(this@SurveyAdminActivity, "api/survey/${r.str("_id")}/mark-reviewed")
                                    load()
                                }
                            })
                    })
                }
            }
            // This tab has no empty-state message; with no scores, only the tab strip is shown.
            2 -> scores.forEach { s ->
                root.addView(card(14, 12, 8).apply {
                    addView(hbox().apply {
                        addView(title(s.str("name"), 14.5f).apply {
                            layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                        })
                        // A missing or null average shows a dash in the pill instead of a number.
                        addView(pill(if (s.has("surveyRatingAvg") && !s["surveyRatingAvg"].isJsonNull) "⭐ ${faNum(s.dbl("surveyRatingAvg"))}" else "—", R.color.colorOrange))
                    })
                    addView(muted("سطح ${fa(s.int("advisorLevel"))} · ${fa(s.int("surveyRatingCount"))} نظرسنجی"))
                    // At most five responses are listed per advisor, in the order the server
                    // returned them.
                    s.arr("responses").objs().take(5).forEach {
                        addView(secondary(
                            "• ${it.str("student")} — روزِ ${fa(it.int("milestoneDay"))}: ⭐ ${faNum(it.dbl("avgRating"))}", 12.5f))
                    }
                })
            }
            3 -> root.addView(card().apply {
                addView(title("متنِ مقدمه‌ی نظرسنجی", 14.5f))
                val et = input("متنی که بالای فرمِ نظرسنجی نشون داده می‌شه", true).apply {
                    // The text is prefilled from the last loaded settings; saving does not reload,
                    // so the settings field keeps the old text until the next load().
                    setText(settings.str("introText"))
                    layoutParams = lp().apply { topMargin = dp(8) }
                }
                addView(et)
                addView(button("💾 ذخیره") {
                    lifecycleScope.launch {
                        val r = Api.put(this@SurveyAdminActivity, "api/survey/settings",
                            json("introText" to et.text.toString().trim()))
                        // On failure, the toast shows the message from the server result.
                        toast(if (r.ok) "✅ ذخیره شد" else r.message)
                    }
                }.apply { layoutParams = lp().apply { topMargin = dp(10) } })
            })
        }
    }

    // فرمِ ثبتِ پاسخِ تلفنیِ ادمین
    private fun phoneForm(p: JsonObject) {
        // The pending item's answers array defines the questions; each element supplies
        // questionText and questionType.
        val qs = p.arr("answers").objs()
        val box = vbox(pad = 18, gap = 8)
        // There is one closure per question, in the same order as qs, and each is called only on
        // submit, so the answers array sent follows question order.
        val getters = ArrayList<() -> JsonObject>()
        qs.forEach { q ->
            box.addView(text(q.str("questionText"), 13.5f, R.color.colorTextPrimary, true)
                .apply { setPadding(0, dp(10), 0, dp(4)) })
            when (q.str("questionType")) {
                "text" -> {
                    val et = input("جواب", true)
                    box.addView(et)
                    getters += { json("textValue" to et.text.toString().trim()) }
                }
                "boolean" -> {
                    // The answer defaults to yes, matching b1 being created in the selected state.
                    var v = true
                    val b1 = chip("بله", true) {}
                    val b2 = chip("خیر", false) {}
                    val det = input("توضیح (اگه «خیر»)")
                    // The chips are created with empty callbacks and then get these listeners,
                    // which set v and swap the two backgrounds so only one looks selected.
                    b1.setOnClickListener { v = true; b1.setBackgroundResource(R.drawable.bg_button_primary); b2.setBackgroundResource(R.drawable.bg_pill_neutral) }
                    b2.setOnClickListener { v = false; b2.setBackgroundResource(R.drawable.bg_button_primary); b1.setBackgroundResource(R.drawable.bg_pill_neutral) }
                    box.addView(hbox().apply { addView(b1); addView(b2) })
                    box.addView(det)
                    getters += { json("boolValue" to v, "textValue" to det.text.toString().trim()) }
                }
                else -> {
                    // 0 means no star has been chosen yet.
                    var v = 0
                    val stars = (1..5).map { _ ->
                        text("★", 28f, R.color.colorTextMuted)
                            .apply { setPadding(dp(4), 0, dp(4), 0); layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT) }
                    }
                    stars.forEachIndexed { i, s ->
                        s.setOnClickListener {
                            // Tapping the third star (i = 2) sets v to 3 and colours stars 0 to 2
                            // orange and the rest muted.
                            v = i + 1
                            stars.forEachIndexed { j, ss ->
                                ss.setTextColor(col(if (j <= i) R.color.colorOrange else R.color.colorTextMuted))
                            }
                        }
                    }
                    box.addView(hbox().apply { stars.forEach { addView(it) } })
                    // null is passed when no star was tapped, so an unrated question is not sent
                    // as 0.
                    getters += { json("ratingValue" to (if (v == 0) null else v)) }
                }
            }
        }
        val note = input("یادداشتِ ادمین (اختیاری)", true)
            .apply { layoutParams = lp().apply { topMargin = dp(12) } }
        box.addView(note)
        // The standard positive button dismisses the dialog, so by the time the request result
        // arrives the form is already closed.
        AlertDialog.Builder(this)
            .setTitle("📝 ${p.obj("student")?.str("name") ?: ""}")
            .setView(ScrollView(this).apply { addView(box) })
            .setPositiveButton("ثبت") { _, _ ->
                val body = json("adminNote" to note.text.toString().trim())
                // The answers array is built by calling every getter now, which captures the final
                // state of each input.
                val answers = JsonArray()
                getters.forEach { answers.add(it()) }
                body.add("answers", answers)
                lifecycleScope.launch {
                    val r = Api.put(this@SurveyAdminActivity, "api/survey/${p.str("_id")}/phone-answer", body)
                    if (r.ok) {
                        toast("✅ ثبت شد")
                        // After a successful submit, all four lists are fetched again so the call
                        // tab and response tab reflect the server.
                        load()
                    } else toast(r.message)
                }
            }
            .setNegativeButton("انصراف", null)
            .show()
    }
}
