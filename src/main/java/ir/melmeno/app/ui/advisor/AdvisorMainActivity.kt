package ir.melmeno.app.ui.advisor

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.dbl
import ir.melmeno.app.network.int
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.login.confirmLogout
import ir.melmeno.app.ui.login.startSession
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.iconTile
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.tileCard
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** داشبوردِ مشاور: آمار و امتیاز (GET api/advisor/me) و کاشیِ بخش‌ها. */
class AdvisorMainActivity : GlassActivity() {

    private lateinit var screen: Screen
    private val baseCapacity = listOf(2, 4, 6, 8, 10, 12)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen(getString(R.string.advisor_panel_title), showBack = false)
        screen.headerActions.addView(headerIcon(R.drawable.ic_logout, "خروج") { confirmLogout() })
        screen.refresh.setOnRefreshListener { load() }
        startSession(savedInstanceState)
    }

    /** Reloads on every resume, so new students and scores show up on return. */
    override fun onResume() { super.onResume(); load() }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@AdvisorMainActivity, "api/advisor/me")
            screen.refresh.isRefreshing = false
            if (!r.ok) toast(r.message)
            render(r.obj)
        }
    }

    private fun render(me: JsonObject?) {
        val c = screen.content
        c.removeAllViews()
        val name = me.str("name").ifBlank { TokenStore(this).userName.orEmpty() }
        c.addView(title("سلام $name 👋", 20f).apply { setPadding(dp(4), dp(4), dp(4), dp(10)) })

        // Capacity is baseCapacity[advisorLevel] plus extraCapacity, as on the advisor's profile.
        val level = me.int("advisorLevel")
        val capacity = baseCapacity.getOrElse(level) { 2 } + me.int("extraCapacity")
        val count = me.arr("students").size()
        c.addView(grid(listOf(
            statTile(fa(level), getString(R.string.advisor_stat_level), R.color.colorPrimaryLight),
            statTile(fa(capacity), getString(R.string.advisor_stat_capacity), R.color.colorPrimaryLight),
            statTile(fa(count), getString(R.string.advisor_stat_students), R.color.colorGreen),
            statTile(fa(maxOf(0, capacity - count)), getString(R.string.advisor_stat_free), R.color.colorOrange),
        ), 4, 8).apply { setPadding(0, 0, 0, dp(12)) })
        if (count >= capacity) c.addView(text(getString(R.string.advisor_capacity_full), 13f, R.color.colorOrange, true)
            .apply { setPadding(dp(4), 0, dp(4), dp(10)) })

        val from = " ${getString(R.string.advisor_score_from)} ${fa(5)}"
        c.addView(card().apply {
            addView(title("⭐ " + getString(R.string.advisor_score_title), 15f))
            val admin = if (me?.get("advisorRating")?.isJsonNull == false) faNum(me.dbl("advisorRating")) + from
                else getString(R.string.advisor_score_not_set)
            addView(secondary(getString(R.string.advisor_score_admin_prefix) + " " + admin).apply { setPadding(0, dp(8), 0, 0) })
            val votes = me.int("surveyRatingCount")
            val survey = if (votes > 0) faNum(me.dbl("surveyRatingAvg")) + from + " (${fa(votes)} ${getString(R.string.advisor_score_survey_suffix)})"
                else getString(R.string.advisor_score_not_set)
            addView(secondary(getString(R.string.advisor_score_survey_prefix) + " " + survey).apply { setPadding(0, dp(6), 0, 0) })
            addView(secondary("🏆 امتیازِ محتوا: " + fa(me.int("contentScore"))).apply { setPadding(0, dp(6), 0, 0) })
        })

        fun tile(icon: Int, label: String, action: () -> Unit) = iconTile(this, icon, 0, label, action)
        fun go(cls: Class<*>) = startActivity(Intent(this, cls))
        c.addView(tileCard(this, listOf(
            tile(R.drawable.ic_users, getString(R.string.advisor_tile_students)) { go(AdvisorStudentsActivity::class.java) },
            tile(R.drawable.ic_nav_chat, getString(R.string.advisor_tile_chats)) { go(AdvisorChatListActivity::class.java) },
            tile(R.drawable.ic_nav_schedule, getString(R.string.advisor_tile_schedule)) { go(AdvisorScheduleActivity::class.java) },
            tile(R.drawable.ic_chart, getString(R.string.advisor_tile_progress_report)) { go(AdvisorProgressReportActivity::class.java) },
            tile(R.drawable.ic_nav_exam, getString(R.string.advisor_tile_exam_design)) { go(AdvisorExamActivity::class.java) },
            tile(R.drawable.ic_nav_answersheet, getString(R.string.advisor_tile_exam_results)) { go(AdvisorExamResultsActivity::class.java) },
            tile(R.drawable.ic_layers, "تولیدِ محتوا") { go(AdvisorContentActivity::class.java) },
            tile(R.drawable.ic_nav_instant, "مشاوره‌ی فوری") { openInstant() },
            tile(R.drawable.ic_support, getString(R.string.advisor_tile_faq)) { go(AdvisorFaqActivity::class.java) },
            tile(R.drawable.ic_bag, getString(R.string.advisor_tile_account)) { go(AdvisorAccountActivity::class.java) },
        )))
    }

    private fun statTile(value: String, label: String, colorRes: Int): View = vbox(4, 12, R.drawable.bg_glass_tile).apply {
        gravity = Gravity.CENTER
        addView(text(value, 19f, colorRes, true).apply { gravity = Gravity.CENTER })
        addView(muted(label, 11.5f).apply { gravity = Gravity.CENTER })
    }

    /** The active instant booking, as the student side finds it (my-status → activeId). */
    private fun openInstant() {
        lifecycleScope.launch {
            val r = Api.get(this@AdvisorMainActivity, "api/instant-consult/my-status")
            val id = r.obj.str("activeId")
            if (id.isNotBlank()) InstantSessionActivity.open(this@AdvisorMainActivity, id)
            else toast(r.message ?: "جلسه‌ی فوریِ فعالی نداری")
        }
    }
}
