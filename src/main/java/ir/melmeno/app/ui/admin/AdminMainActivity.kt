/*
 * Builds the admin dashboard from five requests that are all started before any is awaited, then
 * drawn in one render pass. On each load the content is cleared and rebuilt with stat tiles,
 * today's purchases, two overdue lists, section tiles and a list of further sections. Loads run on
 * every resume and on pull-to-refresh. Tapping an overdue first-contact card opens a dialog whose
 * review button runs FirstContactReviewAction. Each navigation entry is an Item whose open action
 * is run on click by ItemOpenAction or OtherItemOpenAction.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.dbl
import ir.melmeno.app.network.int
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.login.confirmLogout
import ir.melmeno.app.ui.login.startSession
import ir.melmeno.app.ui.plans.toman
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.iconTile
import ir.melmeno.app.ui.widget.listGroup
import ir.melmeno.app.ui.widget.listRow
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.sectionTitle
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.tileCard
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * داشبوردِ ادمین: آمار (کاربران، آمارِ کلی، خریدهای امروز)، تماس‌های اولِ عقب‌افتاده،
 * برنامه‌های بی‌بررسی، کاشیِ بخش‌ها و فهرستِ بخش‌های دیگر.
 */
class AdminMainActivity : GlassActivity() {

    /** One dashboard entry; [open] is read at click time by ItemOpenAction / OtherItemOpenAction. */
    class Item(val icon: Int, val title: String, val badge: String? = null, val open: () -> Unit)

    /**
     * Set in onCreate before any load, because load and render read its refresh view and content
     * container.
     */
    private lateinit var screen: Screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen(getString(R.string.admin_panel_title), showBack = false)
        screen.headerActions.addView(headerIcon(R.drawable.ic_logout, "خروج") { confirmLogout() })
        screen.refresh.setOnRefreshListener { load() }
        // The first data load is not made here; it comes from onResume, which follows onCreate.
        startSession(savedInstanceState)
    }

    /**
     * Reloading on every resume keeps the counts and overdue lists current after returning from
     * any section opened here.
     */
    override fun onResume() { super.onResume(); load() }

    fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // All five async blocks are started before the first await, so no request waits for an
            // earlier one to be awaited.
            val users = async { fetchUsersCount(this@AdminMainActivity) }
            val stats = async { fetchAnalyticsStats(this@AdminMainActivity) }
            val daily = async { fetchDailyPurchases(this@AdminMainActivity) }
            val firstContact = async { fetchFirstContactOverdue(this@AdminMainActivity) }
            val reviews = async { fetchOverdueReviews(this@AdminMainActivity) }
            // render runs once, only after all five results are in.
            render(users.await().obj, stats.await().obj, daily.await().obj,
                objs(firstContact.await().arr), objs(reviews.await().arr))
            screen.refresh.isRefreshing = false
        }
    }

    private fun render(users: JsonObject?, stats: JsonObject?, daily: JsonObject?,
                       firstContact: List<JsonObject>, reviews: List<JsonObject>) {
        val c = screen.content
        // Clearing first makes each load replace the previous dashboard instead of appending a
        // second copy below it.
        c.removeAllViews()

        // All three counts are read from the same users object; the bottom padding separates the
        // grid from the purchases card.
        c.addView(grid(listOf(
            statTile(fa(users.int("total")), getString(R.string.admin_stat_total)),
            statTile(fa(users.int("students")), getString(R.string.admin_stat_students)),
            statTile(fa(users.int("advisors")), getString(R.string.admin_stat_advisors)),
        ), 3, 8).apply { setPadding(0, 0, 0, dp(12)) })

        c.addView(card().apply {
            addView(title("🛒 خریدهای امروز", 15f))
            // The amount is read as a double and truncated by toLong before formatting, so 1500.9
            // is shown as 1500.
            addView(secondary("${fa(daily.int("count"))} خرید  •  ${toman(daily.dbl("amount").toLong())}")
                .apply { setPadding(0, dp(6), 0, 0) })
            // The analytics object is shown as it comes: one line per count.
            stats?.entrySet()?.filter { it.value.isJsonPrimitive }?.forEach { (k, v) ->
                addView(muted("$k: ${fa(v.asString)}").apply { setPadding(0, dp(4), 0, 0) })
            }
        })

        // Each overdue section appears only when its list is non-empty, and its heading carries
        // the item count.
        if (firstContact.isNotEmpty()) {
            c.addView(sectionTitle("📞 تماسِ اولِ عقب‌افتاده (${fa(firstContact.size)})"))
            firstContact.forEach { r ->
                c.addView(card(14, 10, 8).apply {
                    addView(text("${name(r, "student")}  ←  ${name(r, "advisor")}", 14f, bold = true))
                    addView(muted("تخصیص: " + date(r.str("assignedAt"))))
                    // Only first-contact cards are tappable; the dialog receives the same row
                    // object, so it shows the same names and date.
                    setOnClickListener { reviewFirstContact(r) }
                })
            }
        }

        if (reviews.isNotEmpty()) {
            c.addView(sectionTitle("🗓 برنامه‌های بدونِ بررسی (${fa(reviews.size)})"))
            reviews.forEach { s ->
                c.addView(card(14, 10, 8).apply {
                    // The student's first name is preferred; if it is blank, the student party is
                    // formatted by name() instead.
                    addView(text(s.str("student_first_name").ifBlank { name(s, "student") }, 14f, bold = true))
                    // Blank parts are dropped before joining, so no stray separators appear:
                    // advisor "A", field "", grade "12" and date "" give "A  •  12".
                    addView(muted(listOf(name(s, "advisor"), s.str("field"), s.str("grade"), date(s.str("start_date")))
                        .filter { it.isNotBlank() }.joinToString("  •  ")))
                })
            }
        }

        // A local helper, so every tile builds its open action the same way from an activity
        // class.
        fun act(cls: Class<*>) = OpenActivityAction(this, cls)
        // Only the users tile has a badge, the total count. The badge is left off when the users
        // reply held no object.
        val tiles = listOf(
            Item(R.drawable.ic_users, getString(R.string.admin_tile_users), users?.let { fa(it.int("total")) }, act(AdminUsersActivity::class.java)),
            Item(R.drawable.ic_lock, getString(R.string.admin_tile_access), open = act(AdminAccessActivity::class.java)),
            Item(R.drawable.ic_plans, getString(R.string.admin_tile_plans), open = act(AdminPlansActivity::class.java)),
            Item(R.drawable.ic_mail, getString(R.string.admin_tile_broadcast), open = act(AdminBroadcastActivity::class.java)),
            Item(R.drawable.ic_layers, getString(R.string.admin_tile_content), open = act(AdminContentActivity::class.java)),
            Item(R.drawable.ic_nav_exam, getString(R.string.admin_tile_exams), open = act(AdminQuestionsActivity::class.java)),
            Item(R.drawable.ic_bag, getString(R.string.admin_tile_settlement), open = act(AdminSettlementActivity::class.java)),
            Item(R.drawable.ic_support, getString(R.string.admin_tile_support), open = act(AdminSupportListActivity::class.java)),
            Item(R.drawable.ic_nav_survey, getString(R.string.admin_tile_survey_jobs), open = act(AdminSurveyJobsActivity::class.java)),
            Item(R.drawable.ic_star, getString(R.string.admin_tile_advisors_page), open = act(AdminReviewsActivity::class.java)),
        )
        // A badge is appended to the tile title in parentheses; a tile without one shows its bare
        // title.
        c.addView(tileCard(this, tiles.map { item ->
            iconTile(this, item.icon, 0, if (item.badge != null) "${item.title} (${item.badge})" else item.title, ItemOpenAction(item))
        }))

        // Entries built with crud share one action type and differ only in the key handed to
        // OpenCrudListAction.
        fun crud(icon: Int, title: String, key: String) = Item(icon, title, open = OpenCrudListAction(this, key))
        val others = listOf(
            Item(R.drawable.ic_nav_survey, "پنلِ نظرسنجی", open = act(SurveyAdminActivity::class.java)),
            Item(R.drawable.ic_nav_chat, "مانیتورِ گفتگوها", open = act(AdminChatMonitorActivity::class.java)),
            Item(R.drawable.ic_nav_home, "هیروی صفحه‌ی اصلی", open = act(HeroAdminActivity::class.java)),
            Item(R.drawable.ic_book, "سرفصل‌ها (کوریکولوم)", open = act(CurriculumAdminActivity::class.java)),
            crud(R.drawable.ic_news, "اخبار و اطلاعیه‌ها", "news"),
            crud(R.drawable.ic_blog, "بلاگ", "blog"),
            crud(R.drawable.ic_nav_majors, "رشته‌ها و بازارِ کار", "majors"),
            crud(R.drawable.ic_nav_testimonial, "نظراتِ دانش‌آموزها", "testimonials"),
            crud(R.drawable.ic_konkur, "کنکور و امتحانِ نهایی", "konkur"),
            crud(R.drawable.ic_inspire, "محتوای ارسالیِ مشاورها", "content_review"),
            crud(R.drawable.ic_jobs, "درخواست‌های همکاری", "jobs"),
            crud(R.drawable.ic_user_edit, "احرازِ هویتِ متقاضی‌ها", "verification"),
            crud(R.drawable.ic_note, "آزمونِ جذبِ مشاور", "recruit_exams"),
            crud(R.drawable.ic_check, "سوال‌های آزمونِ جذب", "recruit_questions"),
            crud(R.drawable.ic_sliders, "تنظیماتِ آزمونِ جذب", "recruit_config"),
            crud(R.drawable.ic_mail, "نامه‌ها (سربرگ)", "letters"),
        )
        c.addView(sectionTitle("بخش‌های دیگر"))
        // None of these items sets a badge, so each row's value is null.
        c.addView(listGroup(this, others.map { item ->
            listRow(this, item.icon, item.title, value = item.badge, onClick = OtherItemOpenAction(item))
        }))
    }

    /** Details of one overdue first contact; "checked" marks it reviewed and closes on success only. */
    private fun reviewFirstContact(r: JsonObject) {
        // The positive button gets no listener here, so that one can be attached after show below.
        val dlg = AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
            .setTitle("تماسِ اولِ مشاور")
            .setMessage("دانش‌آموز: ${name(r, "student")}\nمشاور: ${name(r, "advisor")}\nتخصیص: ${date(r.str("assignedAt"))}")
            .setPositiveButton("بررسی شد", null)
            .setNegativeButton("بستن", null)
            .show()
        // getButton returns null until the dialog is shown. Setting the listener directly on the
        // button replaces the default handler, so a tap no longer dismisses the dialog by itself.
        // Dismissal is left to the DismissDialogAction passed in.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { FirstContactReviewAction(this, r, DismissDialogAction(dlg))() }
    }

    /** A party given either as a populated object ({name, phone}) or as a plain name string. */
    private fun name(o: JsonObject, key: String): String {
        // When the key holds an object, it is formatted from its name and phone; otherwise the key
        // is read as a plain string.
        val p = o.obj(key) ?: return o.str(key)
        // Blank parts are filtered out before joining with a space, so only the values that are
        // present appear.
        return listOf(p.str("name"), fa(p.str("phone"))).filter { it.isNotBlank() }.joinToString(" ")
    }

    /**
     * Blank input yields "", so the callers' blank filters drop it. A value that faDate cannot
     * parse is shown raw, so it does not fail the render.
     */
    private fun date(iso: String): String = if (iso.isBlank()) "" else try { faDate(iso) } catch (e: Exception) { iso }

    /**
     * A centred tile: the value in large text in the light primary colour, over a small muted
     * label.
     */
    private fun statTile(value: String, label: String): View = vbox(4, 12, R.drawable.bg_glass_tile).apply {
        gravity = Gravity.CENTER
        addView(text(value, 19f, R.color.colorPrimaryLight, true).apply { gravity = Gravity.CENTER })
        addView(muted(label, 11.5f).apply { gravity = Gravity.CENTER })
    }
}
