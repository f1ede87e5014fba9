/*
 * Shows the advisor's study plans as a list of cards that can be searched by student name, and
 * deletes a plan after confirmation. onCreate builds the screen shell once. onResume calls load
 * each time the activity comes back, which fetches the plans into plans and then calls render.
 * render rebuilds the whole content area, and renderList redraws only the filtered cards inside
 * listBox. The fields plans and query hold the state that searching and deleting read and change.
 */
package ir.melmeno.app.ui.advisor

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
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
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * Lists the advisor's study schedules (GET /api/schedule).
 * Create / edit navigates to AdvisorPlanEditor; delete is here.
 */
class AdvisorScheduleActivity : GlassActivity() {

    /**
     * Assigned in onCreate, and load and render depend on it being set first.
     */
    private lateinit var screen: Screen
    private var plans: List<JsonObject> = emptyList()
    /**
     * The search text is kept across render calls because the new search field is refilled from it
     * with setText.
     */
    private var query = ""
    /**
     * Stays null until the first render, so renderList does nothing before then.
     */
    private var listBox: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("📋 برنامه‌های مطالعاتی")
        screen.headerActions.addView(headerIcon(this, R.drawable.ic_plus, "برنامه‌ی جدید") {
            AdvisorPlanEditor.open(this)
        })
        screen.refresh.setOnRefreshListener { load() }
    }

    /**
     * Reloading here also covers the first start, so onCreate never calls load. It also shows
     * plans that were created or edited in AdvisorPlanEditor once the user comes back.
     */
    override fun onResume() { super.onResume(); load() }

    private fun load() {
        // The spinner is turned off after the request whether or not it succeeds. If it fails, the
        // old plans and cards stay on screen.
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@AdvisorScheduleActivity, "api/schedule")
            screen.refresh.isRefreshing = false
            if (!r.ok) { toast(this@AdvisorScheduleActivity, r.message); return@launch }
            // A missing array becomes an empty list, which makes renderList show the empty-state
            // message.
            plans = r.arr?.objs() ?: emptyList()
            render()
        }
    }

    private fun render() {
        val c = screen.content
        c.removeAllViews()
        c.addView(button("➕ برنامه‌ی جدید") { AdvisorPlanEditor.open(this) }
            .apply { layoutParams = lp().apply { bottomMargin = dp(this@AdvisorScheduleActivity, 10) } })
        // The search field appears only when there are more than four plans, for example five.
        if (plans.size > 4) {
            c.addView(input("🔍 جست\u200cوجوی نامِ دانش‌آموز").apply {
                setText(query)
                layoutParams = lp().apply { bottomMargin = dp(this@AdvisorScheduleActivity, 10) }
                // Each change redraws only the list, not the whole content, so the field being
                // typed into is not removed.
                addTextChangedListener(simpleWatcher { t -> query = t; renderList() })
            })
        }
        listBox = vbox().also { c.addView(it) }
        renderList()
    }

    private fun renderList() {
        val box = listBox ?: return
        box.removeAllViews()
        // The match is a case-sensitive substring test of the trimmed query against the first
        // name, and a blank query shows every plan.
        val shown = plans.filter { query.isBlank() || str(it, "student_first_name").contains(query.trim()) }
        if (shown.isEmpty()) {
            // An empty plan list gets a different message than a search with no matches.
            box.addView(empty(this, if (plans.isEmpty()) "هنوز برنامه‌ای نساختی" else "چیزی پیدا نشد", "🗓️"))
            return
        }
        shown.forEach { box.addView(planCard(it)) }
    }

    private fun planCard(p: JsonObject): LinearLayout = card(this, 14, 12, 10).apply {
        addView(hbox().apply {
            addView(vbox().apply {
                layoutParams = lp(0, -2, 1f)
                addView(title(context, str(p, "student_first_name").ifBlank { "—" }, 15f))
                addView(muted("هفته‌ی " + str(p, "start_date").replace('-', '/').fa()))
            })
            addView(headerIcon(context, R.drawable.ic_trash, "حذف") { confirmDelete(p) }
                .apply { setColorFilter(col(context, R.color.colorRed)) })
        })
        addView(hbox().apply {
            setPadding(0, dp(context, 6), 0, 0)
            if (str(p, "field").isNotBlank()) addView(pill(str(p, "field"), R.color.colorPrimaryLight))
            if (str(p, "grade").isNotBlank()) addView(pill(str(p, "grade")))
            // Plans with more than seven day entries get the monthly tag, so 28 days shows it and
            // 7 does not.
            if (p.arr("days").size() > 7) addView(pill("یک‌ماهه", R.color.colorOrange))
        })
        addView(hbox().apply {
            setPadding(0, dp(context, 8), 0, 0)
            addView(chip(context, "✏️ ویرایش", false) { AdvisorPlanEditor.open(this@AdvisorScheduleActivity, str(p, "_id")) })
            addView(chip(context, "📊 گزارشِ پیشرفت", false) {
                startActivity(Intent(this@AdvisorScheduleActivity, AdvisorProgressReportDetailActivity::class.java)
                    .putExtra("schedule_id", str(p, "_id")))
            })
        })
        // Tapping the card body opens the detail screen, while the chips and the trash icon each
        // run their own action.
        setOnClickListener {
            startActivity(Intent(this@AdvisorScheduleActivity, AdvisorScheduleDetailActivity::class.java)
                .putExtra(AdvisorScheduleDetailActivity.EXTRA_SCHEDULE_ID, str(p, "_id")))
        }
    }

    private fun confirmDelete(p: JsonObject) {
        AlertDialog.Builder(this)
            .setMessage("برنامه‌ی " + str(p, "student_first_name") + " حذف بشه؟")
            .setPositiveButton("حذف") { _, _ ->
                lifecycleScope.launch {
                    val r = Api.delete(this@AdvisorScheduleActivity, "api/schedule/" + str(p, "_id"))
                    // On success the plan is removed locally by _id and only the list is redrawn,
                    // with no new fetch. On failure the list is left unchanged.
                    if (r.ok) { plans = plans.filter { str(it, "_id") != str(p, "_id") }; renderList() }
                    else toast(this@AdvisorScheduleActivity, r.message)
                }
            }
            .setNegativeButton("انصراف", null).show()
    }
}
