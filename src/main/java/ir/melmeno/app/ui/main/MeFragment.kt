/*
 * Builds the account tab as one scrolling column of cards and row groups, rebuilt from scratch on
 * every render. It first renders a placeholder pass with no data, then load fetches profile, plan
 * status and pending surveys concurrently and renders again with the results. load stamps lastLoad
 * and drives the swipe spinner, and pull-to-refresh or re-showing the tab after more than 30
 * seconds call it again. Rows open other activities through go, while the theme choice and logout
 * go through dialogs. onCreateView must run before load or render, since both use the lateinit
 * views it assigns.
 */
package ir.melmeno.app.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int_
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.network.Urls
import ir.melmeno.app.ui.base.FragmentHostActivity
import ir.melmeno.app.ui.base.ThemePrefs
import ir.melmeno.app.ui.content.NewsActivity
import ir.melmeno.app.ui.misc.ComingSoonActivity
import ir.melmeno.app.ui.misc.JobsActivity
import ir.melmeno.app.ui.misc.SupportChatActivity
import ir.melmeno.app.ui.plans.InstantConsultActivity
import ir.melmeno.app.ui.plans.PlansActivity
import ir.melmeno.app.ui.student.AdvisorsActivity
import ir.melmeno.app.ui.student.MajorsActivity
import ir.melmeno.app.ui.student.SurveyActivity
import ir.melmeno.app.ui.student.TestimonialActivity
import ir.melmeno.app.ui.widget.ProgressRing
import ir.melmeno.app.ui.widget.alertCard
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.groupLabel
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.listGroup
import ir.melmeno.app.ui.widget.listRow
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.openUrl
import ir.melmeno.app.ui.widget.scrollBody
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Me tab: profile card, plan status, advisor links, survey, content links
 * and account settings (account, theme picker, support, logout).
 */
class MeFragment : Fragment() {

    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var content: LinearLayout
    /**
     * Epoch millis of when the latest load started; onHiddenChanged compares against it to
     * throttle reloads.
     */
    private var lastLoad = 0L

    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        val ctx = requireContext()
        // scrollBody yields three views: the first becomes the refreshable root, the second is
        // unused, and the third is the column that render fills.
        val (scroll, _, body) = scrollBody(ctx)
        content = body
        refresh = scroll.also { it.setOnRefreshListener { load() } }
        return refresh
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws the menu immediately with no data: the name falls back to the stored one, the plan
        // card is skipped and the completion prompt stays hidden until load finishes.
        render(null, null, hasPendingSurvey = false)
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Throttles reloads when the tab is shown again: 20 s after the last load start nothing
        // happens, while 45 s after it a new load runs.
        if (!hidden && System.currentTimeMillis() - lastLoad > 30_000L) load()
    }

    private fun load() {
        val ctx = context ?: return
        // The timestamp is taken when the request starts rather than when it finishes, so a slow
        // load still counts toward the 30-second window.
        lastLoad = System.currentTimeMillis()
        refresh.isRefreshing = true
        // Scoped to the view lifecycle, so the coroutine is cancelled when the view is destroyed
        // rather than outliving it.
        viewLifecycleOwner.lifecycleScope.launch {
            // All three requests start before any await, so the total wait is roughly the slowest
            // call rather than the sum of all three.
            val profileD = async { Api.get(ctx, "api/student/profile") }
            val planD = async { Api.get(ctx, "api/student/plan-status") }
            val surveyD = async { Api.get(ctx, "api/survey/my-pending") }
            val profile = profileD.await().obj
            val plan = planD.await().obj
            val su = surveyD.await()
            // A survey counts as pending when an ok response is a non-empty array, or when the
            // response is an object with an _id or a non-empty surveys array. For example, []
            // gives false and {"surveys":[{…}]} gives true.
            val pending = (su.ok && (su.arr?.size() ?: 0) > 0) ||
                (su.obj?.let { it.has("_id") || it.arr("surveys").size() > 0 } == true)
            // After the awaits the fragment may have been detached, so this check comes before
            // touching refresh or rendering.
            if (!isAdded) return@launch
            refresh.isRefreshing = false
            render(profile, plan, pending)
        }
    }

    /**
     * requireContext throws when detached; this is only reached from click listeners on rows that
     * exist while the view is attached.
     */
    private fun go(cls: Class<*>) {
        startActivity(Intent(requireContext(), cls))
    }

    private fun render(profile: JsonObject?, plan: JsonObject?, hasPendingSurvey: Boolean) {
        val ctx = context ?: return
        // Every render rebuilds the whole column; without this clear, each refresh would append a
        // duplicate set of cards and rows.
        content.removeAllViews()
        val store = TokenStore(ctx)
        // Prefers the server name and falls back to the name kept in TokenStore, then to an empty
        // string.
        val name = profile.str("name").ifBlank { store.getUserName() ?: "" }

        // profile card with completion ring
        val header = hbox(ctx).apply {
            setPadding(dp(ctx, 2), dp(ctx, 10), dp(ctx, 2), dp(ctx, 14))
        }
        // pct drives both the ring fill and whether the completion prompt below is shown.
        val pct = HomeFragment.profilePercent(profile)
        val avatarFrame = FrameLayout(ctx).apply {
            setBackgroundResource(R.drawable.bg_circle_primary)
            val photoUrl = Urls.abs(profile.str("profilePhoto"))
            // When Urls.abs gives null, the avatar shows the first letter of the name instead of a
            // photo.
            if (photoUrl != null) {
                val photo = ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                addView(photo, FrameLayout.LayoutParams(-1, -1))
                // Glide bound to the fragment stops the request with the fragment's lifecycle.
                Glide.with(this@MeFragment).load(photoUrl).circleCrop().into(photo)
            } else {
                // A blank name shows "؟" in the circle.
                val init = name.take(1).ifBlank { "؟" }
                addView(text(ctx, init, 22f, R.color.white, bold = true).apply { gravity = Gravity.CENTER },
                    FrameLayout.LayoutParams(-1, -1))
            }
        }
        val ring = ProgressRing(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(dp(ctx, 64), dp(ctx, 64))
            // The ring takes a 0–1 fraction, so 75 percent becomes 0.75.
            fraction = pct / 100f
            addView(avatarFrame, FrameLayout.LayoutParams(-1, -1))
        }
        header.addView(ring)
        val info = vbox(ctx).apply {
            layoutParams = lp(0, -2, 1f)
            setPadding(dp(ctx, 14), 0, 0, 0)
        }
        info.addView(title(ctx, name.ifBlank { "—" }, 17f))
        // Joins only the non-blank parts, so a grade and a phone with no field give "grade ·
        // phone".
        val subtitle = listOf(
            profile.str("grade"),
            profile.str("field"),
            fa(store.getUserPhone() ?: "")
        ).filter { it.isNotBlank() }.joinToString(" · ")
        info.addView(muted(ctx, subtitle, 11f))
        // Shown only after the profile has loaded and is incomplete; the null placeholder pass
        // never shows it.
        if (profile != null && pct < 100) {
            info.addView(text(ctx, "پروفایل ${fa(pct)}٪ کامله · تکمیل کن", 11f, R.color.colorPrimaryLight, bold = true)
                .apply {
                    setPadding(0, dp(ctx, 3), 0, 0)
                    setOnClickListener { openAccount() }
                })
        }
        header.addView(info)
        content.addView(header)

        // plan-status summary
        if (plan != null) {
            if (plan.bool("hasPlan")) {
                // A missing value defaults to -1, which yields no days text and no urgent styling.
                val daysRemaining = plan.int_("daysRemaining", -1)
                val advisor = profile.obj("advisorId")?.str("name").orEmpty()
                // More than 0 days shows the remaining count, exactly 0 shows the ended text, and
                // a negative value adds nothing to the subtitle.
                val left = when {
                    daysRemaining > 0 -> "${fa(daysRemaining)} روز مونده"
                    daysRemaining == 0 -> "تموم شده"
                    else -> null
                }
                val sub = listOfNotNull(left, advisor.takeIf { it.isNotBlank() }?.let { "مشاور: $it" })
                    .joinToString(" · ")
                // The range is inclusive: 0 to 5 days use the orange styling, while 6 days or -1
                // use the primary styling.
                val urgent = daysRemaining in 0..5
                content.addView(alertCard(
                    ctx, R.drawable.ic_plans,
                    iconResBg = if (urgent) R.drawable.bg_tint_orange else R.drawable.bg_tint_primary,
                    tint = if (urgent) R.color.colorOrange else R.color.colorPrimaryLight,
                    title = "طرحِ ${plan.str("planName")}",
                    body = sub,
                    cta = "تمدید",
                ) { go(PlansActivity::class.java) })
            } else {
                // Plan status loaded but no active plan, so the card points to the plans list
                // instead of a renewal.
                content.addView(alertCard(
                    ctx, R.drawable.ic_plans,
                    iconResBg = R.drawable.bg_tint_primary,
                    tint = R.color.colorPrimaryLight,
                    title = "طرحِ فعالی نداری",
                    body = "با یه طرح، مشاورِ اختصاصی و برنامه‌ی هفتگی می‌گیری",
                    cta = "دیدنِ طرح‌ها",
                ) { go(PlansActivity::class.java) })
            }
        }

        // مشاوره
        content.addView(groupLabel(ctx, "مشاوره"))
        // The survey badge is 1 or 0, so it signals that a survey is pending, not how many are
        // pending.
        content.addView(listGroup(ctx, listOf(
            listRow(ctx, R.drawable.ic_nav_advisors, "مشاوران") { go(AdvisorsActivity::class.java) },
            listRow(ctx, R.drawable.ic_zap, "مشاوره‌ی فوری") { go(InstantConsultActivity::class.java) },
            listRow(ctx, R.drawable.ic_plans, "طرح‌ها") { go(PlansActivity::class.java) },
            listRow(ctx, R.drawable.ic_nav_survey, "نظرسنجی", badge = if (hasPendingSurvey) 1 else 0) {
                go(SurveyActivity::class.java)
            },
        )))

        // کوانتوم
        content.addView(groupLabel(ctx, "کوانتوم"))
        content.addView(listGroup(ctx, listOf(
            listRow(ctx, R.drawable.ic_news, "اخبار") { go(NewsActivity::class.java) },
            listRow(ctx, R.drawable.ic_blog, "بلاگ") {
                // The blog reuses NewsActivity, switched by the "kind" extra.
                startActivity(Intent(ctx, NewsActivity::class.java).putExtra("kind", "blog"))
            },
            listRow(ctx, R.drawable.ic_nav_majors, "رشته‌ها") { go(MajorsActivity::class.java) },
            listRow(ctx, R.drawable.ic_nav_testimonial, "ثبتِ نظر") { go(TestimonialActivity::class.java) },
            listRow(ctx, R.drawable.ic_jobs, "فرصتِ شغلی") { go(JobsActivity::class.java) },
            listRow(ctx, R.drawable.ic_inspire, "چهره‌های الهام‌بخش") { ComingSoonActivity.open(ctx, "inspiring") },
            listRow(ctx, R.drawable.ic_challenge, "چالش‌های کوانتومی") { ComingSoonActivity.open(ctx, "challenges") },
            listRow(ctx, R.drawable.ic_globe, "سایتِ کوانتوم") { ctx.openUrl("https://school-site.example") },
        )))

        // حساب و تنظیمات
        content.addView(groupLabel(ctx, "حساب و تنظیمات"))
        // Any stored value other than 1 or 2 is labelled as the automatic option, matching index 0
        // in pickTheme.
        val themeLabel = when (ThemePrefs.get(ctx)) {
            1 -> "روشن"
            2 -> "تیره"
            else -> "خودکار"
        }
        content.addView(listGroup(ctx, listOf(
            listRow(ctx, R.drawable.ic_user_edit, "اطلاعاتِ حساب و رمز عبور") { openAccount() },
            listRow(ctx, R.drawable.ic_theme, "ظاهرِ اپ", value = themeLabel) { pickTheme() },
            listRow(ctx, R.drawable.ic_support, "پشتیبانی") { go(SupportChatActivity::class.java) },
            listRow(ctx, R.drawable.ic_logout, "خروج از حساب", danger = true) { confirmLogout() },
        )))
    }

    /** Opens the account screen in the host activity. */
    private fun openAccount() {
        val ctx = requireContext()
        FragmentHostActivity.start(ctx, ProfileFragment::class.java, "اطلاعاتِ حساب")
    }

    private fun pickTheme() {
        val ctx = requireContext()
        val opts = arrayOf("خودکار (پیرو گوشی)", "روشن", "تیره")
        val ids = intArrayOf(0, 1, 2)
        // An unknown stored id gives indexOf -1, which is clamped to 0 so the automatic option is
        // preselected.
        val cur = ids.indexOf(ThemePrefs.get(ctx)).coerceAtLeast(0)
        AlertDialog.Builder(ctx)
            .setTitle("ظاهرِ اپ")
            .setSingleChoiceItems(opts, cur) { dlg, which ->
                dlg.dismiss()
                // Recreating the activity is skipped when the user re-picks the current theme.
                if (ids[which] != ThemePrefs.get(ctx)) {
                    ThemePrefs.set(ctx, ids[which])
                    // recreate so every view picks up the new theme
                    requireActivity().recreate()
                }
            }
            .setNegativeButton("انصراف", null)
            .show()
    }

    /**
     * Logout is delegated to the host only when it is a MainActivity; under any other host, the
     * positive button just closes the dialog.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(requireContext())
            .setMessage("از حساب خارج بشی؟")
            .setPositiveButton("خروج") { _, _ -> (activity as? MainActivity)?.logout() }
            .setNegativeButton("انصراف", null)
            .show()
    }
}
