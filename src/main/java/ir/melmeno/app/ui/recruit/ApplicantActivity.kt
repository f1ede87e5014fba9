/*
 * Applicant recruitment dashboard that fetches the applicant's training record on every resume or
 * pull-to-refresh and rebuilds the content area from scratch. The response picks one of three
 * branches. A 403 shows the document stage with a link to the site. A submitted, non-draft exam
 * shows its review status or the contract step. Otherwise it lists each training item with its
 * progress and adds an exam button. The screen field is built in onCreate, and onResume then
 * triggers load, so load can rely on it; steps draws the five-stage bar each branch places first.
 */
package ir.melmeno.app.ui.recruit

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.login.confirmLogout
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.margins
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.openUrl
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.progressBar
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.spinner
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** داشبورد متقاضی: مراحل جذب — دوره آموزشی → سپس آزمون نهایی. */
class ApplicantActivity : GlassActivity() {

    /**
     * Holds the header, the swipe-refresh layout and the content container; it is lateinit because
     * it is only assigned in onCreate, before onResume first calls load.
     */
    private lateinit var screen: Screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); secure(this)
        screen = glassScreen(this, "مراحل جذب مشاور", showBack = false)
        screen.headerActions.addView(headerIcon(this, R.drawable.ic_logout, "خروج") { confirmLogout() })
        // Pull-to-refresh simply reruns load, which clears the refreshing indicator once the
        // request returns, whether it succeeded or not.
        screen.refresh.setOnRefreshListener { load() }
    }

    /**
     * Loading here rather than in onCreate means that coming back from the training viewer or the
     * exam screen redraws progress and the current stage.
     */
    override fun onResume() { super.onResume(); load() }

    /** نوار پنج مرحله‌ی جذب. فعلی رنگی؛ انجام‌شده با تیک. */
    fun steps(cur: Int): View = hbox(Gravity.CENTER).apply {
        val labels = listOf("رزومه", "مدارک", "آموزش", "آزمون", "قرارداد")
        labels.forEachIndexed { i, s ->
            addView(pill(this@ApplicantActivity,
                "${fa(i + 1)}. $s" + if (i < cur) " ✓" else "",
                if (i == cur) R.color.colorPrimaryLight
                else if (i < cur) R.color.colorGreen else R.color.colorTextMuted))
        }
        layoutParams = lp().apply { bottomMargin = dp(12) }
    }

    /**
     * Runs in lifecycleScope, so the request and view building are tied to the activity's
     * lifecycle; every call empties the content before drawing, so repeated calls never stack
     * views.
     */
    private fun load() {
        val c = screen.content
        lifecycleScope.launch {
            // Clearing before adding the spinner keeps a second refresh from showing two spinners.
            c.removeAllViews()
            c.addView(spinner(this@ApplicantActivity))
            val r = Api.get(this@ApplicantActivity, "api/recruit-training/mine")
            screen.refresh.isRefreshing = false
            c.removeAllViews()

            // A missing stored name becomes an empty string, so the greeting is still shown.
            val name = TokenStore(this@ApplicantActivity).userName.orEmpty()
            c.addView(title("سلام $name 👋", 20f).apply {
                setPadding(dp(4), dp(4), dp(4), dp(10))
            })

            if (!r.ok) {
                // A 403 is treated as the document stage not yet being approved: the bar
                // highlights stage 2 and the server's message is shown inside the card.
                if (r.code == 403) {
                    // مرحله ۲ (مدارک) هنوز تأیید نشده
                    c.addView(steps(1))
                    c.addView(card().apply {
                        addView(title("تأیید مدارک (مرحله‌ی ۲)"))
                        addView(secondary(r.message.orEmpty())
                            .apply { setPadding(0, dp(6), 0, dp(10)) })
                        addView(muted(
                            "بارگذاری مدارک و پیگیری این مرحله از سایت انجام می‌شود. بعد از تأیید، دوره‌ی آموزشی و آزمون همین‌جا داخل اپ باز می‌شود."))
                        addView(button("باز کردن سایت") { openUrl("https://academy.example/applicant-dashboard.html") }
                            .margins(top = 12))
                    })
                } else c.addView(empty(r.message ?: "خطا", "⚠️"))
                // Failure ends the coroutine here, so neither the exam nor the training sections
                // are drawn.
                return@launch
            }
            // A successful response without an object body leaves only the greeting on screen.
            val d = r.obj ?: return@launch
            val exam = d.obj("exam")
            // Null when there is no exam object or it has no status; with an exam present, a null
            // status still passes the non-draft test below.
            val examStatus = exam?.str("status")

            // ── مرحله ۴/۵: آزمون ثبت شده — وضعیت بررسی یا امضای قرارداد در سایت ──
            if (exam != null && examStatus != "draft") {
                // An approved exam moves the current stage to the contract (index 4); any other
                // non-draft status, including rejected or missing, keeps it on the exam (index 3).
                c.addView(steps(if (examStatus == "approved") 4 else 3))
                c.addView(card().apply {
                    // The else case covers every status other than approved and rejected,
                    // including a missing one, and shows it as awaiting review.
                    when (examStatus) {
                        "approved" -> {
                            addView(title("🎉 آزمون شما تأیید شد"))
                            addView(secondary(
                                "مرحله‌ی آخر، امضای الکترونیکی قرارداد همکاری است که از سایت انجام می‌شود.")
                                .apply { setPadding(0, dp(6), 0, dp(10)) })
                            addView(button("امضای قرارداد در سایت") {
                                openUrl("https://academy.example/applicant-contract.html")
                            })
                        }
                        "rejected" -> {
                            addView(title("نتیجه‌ی آزمون"))
                            addView(secondary(
                                "متأسفانه نتیجه‌ی آزمون شما رد شده است. لطفاً با واحد جذب تماس بگیرید.")
                                .apply { setPadding(0, dp(6), 0, 0) })
                        }
                        else -> {
                            addView(title("آزمون ثبت شد"))
                            addView(secondary(
                                "آزمون شما ثبت شده و در انتظار بررسی است. نتیجه پیامک می‌شود.")
                                .apply { setPadding(0, dp(6), 0, 0) })
                        }
                    }
                })
                return@launch
            }

            // ── مرحله ۳: دوره‌ی آموزشی ──
            c.addView(steps(2))

            // The server's item order sets the numbering shown on each card.
            val items = d.arr("items").objs()

            // هشدار / خلاصه
            c.addView(card().apply {
                addView(title("دوره‌ی آموزشی"))
                addView(muted(
                    "قبل از آزمون همه‌ی آموزش‌ها را کامل ببینید. ویدیوها باید بدون جلو زدن دیده شوند و جزوه‌ها صفحه‌به‌صفحه مطالعه شوند. ضبط یا عکس گرفتن از محتوا ممنوع است.").apply {
                    setPadding(0, dp(6), 0, 0)
                })
            })

            // With no items, only a placeholder is added; the exam button below is still drawn.
            if (items.isEmpty()) {
                c.addView(empty("هنوز آموزشی منتشر نشده است", "📚"))
            }
            for ((idx, it) in items.withIndex()) {
                // Missing fields fall back to not completed and zero, so an incomplete item still
                // renders.
                val done = it.bool("completed", false)
                val kind = it.str("kind")
                c.addView(card().apply {
                    addView(hbox().apply {
                        addView(vbox().apply {
                            layoutParams = lp(0, -2, 1f)
                            addView(title("${fa(idx + 1)}. ${it.str("title")}", 15f))
                            // Any kind other than video is shown as a booklet with a page count.
                            addView(muted(
                                if (kind == "video") "ویدیو · ${mmss(it.int("durationSec", 0))}"
                                else "جزوه · ${fa(it.int("pageCount", 0))} صفحه"))
                        })
                        // The label comes from the item's state: completed gives review with the
                        // glass style; pct 40 and not completed gives continue; pct 0 gives start.
                        addView(button(if (done) "مرور"
                            else if (it.int("pct", 0) > 0) "ادامه" else "شروع",
                            if (done) R.drawable.bg_button_glass else R.drawable.bg_button_primary
                        ) { startActivity(Intent(this@ApplicantActivity, TrainingViewerActivity::class.java).putExtra("id", it.str("_id"))) })
                    })
                    // pct is a percentage, so pct 40 gives a 0.4 bar.
                    addView(progressBar(it.int("pct", 0) / 100f).margins(top = 10))
                    if (done) addView(text("✓ کامل شد", 12f, R.color.colorGreen, bold = true).margins(top = 6))
                })
            }

            // دکمه‌ی شروع/ادامه‌ی آزمون — فقط وقتی آموزش‌ها کامل باشند
            val allDone = d.bool("allDone", false)
            // The label reflects whether the exam was already started, while the style reflects
            // allDone; the button is always clickable and the check happens on click.
            c.addView(button(
                if (exam != null && exam.bool("started", false)) "ادامه‌ی آزمون"
                else "رفتن به آزمون",
                if (allDone) R.drawable.bg_button_primary else R.drawable.bg_button_glass
            ) {
                // allDone is read from the server flag, not computed from the item list, so it can
                // differ from the per-item completed values.
                if (allDone) startActivity(Intent(this@ApplicantActivity, RecruitExamActivity::class.java))
                else toast("اول همه‌ی آموزش‌ها را کامل کنید")
            }.apply { layoutParams = lp().apply { topMargin = dp(6) } })
        }
    }
}
