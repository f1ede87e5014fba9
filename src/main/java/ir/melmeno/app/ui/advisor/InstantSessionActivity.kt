/*
 * Shows a summary of one instant booking, identified by an id passed as an intent extra. onCreate
 * reads the id, builds the screen and starts load, which fetches the session in lifecycleScope.
 * When no object comes back, load shows an empty-state message; otherwise it passes the object to
 * render. render rebuilds the content box from the booking and status, adding buttons that depend
 * on the viewer's role and on whether the session is open. Pull-to-refresh calls load again, so
 * render clears the old views each time.
 */
package ir.melmeno.app.ui.advisor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.int
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.openUrl
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * ⚡ جلسه‌ی مشاوره‌ی فوری — خلاصه‌ی جلسه‌ی یک بُکینگِ فوری.
 * بک‌اند: GET /api/instant-consult/:id/session.
 */
class InstantSessionActivity : GlassActivity() {

    /**
     * Use open to start this screen: onCreate finishes at once if EXTRA_ID is absent.
     */
    companion object {
        const val EXTRA_ID = "instant_id"
        fun open(c: Context, id: String) {
            c.startActivity(Intent(c, InstantSessionActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }

    private lateinit var id: String
    private lateinit var screen: Screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id must be set before load, because both the request path and the site link embed
        // it; if the extra is missing, return skips all screen setup.
        id = intent.getStringExtra(EXTRA_ID) ?: run { finish(); return }
        screen = glassScreen("⚡ مشاوره‌ی فوری")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        // The spinner is cleared right after the request, before the branch, so it stops on both
        // the error path and the success path.
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val res = Api.get(this@InstantSessionActivity, "api/instant-consult/$id/session")
            screen.refresh.isRefreshing = false
            val d = res.obj
            // With no object, the old content is replaced by an error view that shows the response
            // message, or a default text when the message is null.
            if (d == null) {
                screen.content.removeAllViews()
                screen.content.addView(this@InstantSessionActivity.empty(res.message ?: "خطا", "⚠️"))
                return@launch
            }
            render(d)
        }
    }

    private fun render(d: JsonObject) {
        val box = screen.content
        box.removeAllViews()
        // A missing booking falls back to an empty object, so the lookups below still have an
        // object to read from.
        val booking = d.obj("booking") ?: JsonObject()
        val status = d.str("status") // open | not_yet
        val isAdvisor = booking.str("role") == "advisor"
        // Any status other than open or not_yet, including a missing one, is shown as closed in
        // the muted color.
        val (statusText, statusColor) = when (status) {
            "open" -> "🟢 جلسه بازه" to R.color.colorGreen
            "not_yet" -> "⏳ هنوز زمانش نرسیده" to R.color.colorOrange
            else -> "🔒 جلسه بسته شده" to R.color.colorTextMuted
        }

        // سربرگ جلسه
        val head = card()
        val row = hbox()
        // Zero width with weight 1 lets the name fill the spare width and keeps the status pill at
        // the end of the row.
        row.addView(title(booking.str("otherPartyName"), 17f).apply { layoutParams = lp(0, WRAP_CONTENT, 1f) })
        row.addView(pill(statusText, statusColor))
        head.addView(row)
        head.addView(kRow("🗓 زمان", booking.str("scheduledFa")))
        head.addView(kRow("⏱ مدت", "${booking.int("duration").fa()} دقیقه"))
        // A format outside the three known values is shown as its raw string.
        head.addView(kRow("🎧 روش", when (booking.str("format")) { "text" -> "متنی"; "audio" -> "صوتی"; "video" -> "تصویری"; else -> booking.str("format") }))
        if (booking.str("topic").isNotBlank()) head.addView(kRow("📌 موضوع", booking.str("topic")))
        if (booking.str("notes").isNotBlank()) head.addView(secondary(booking.str("notes")).apply { setPadding(0, dp(10), 0, 0) })
        box.addView(head)

        if (status == "not_yet") box.addView(muted("جلسه از زمانِ رزروشده تا ۲۴ ساعت بعد باز می‌مونه؛ گفتگو و تماس توی همین بازه فعاله.")
            .apply { setPadding(dp(4), 0, dp(4), dp(10)) })

        // گفتگو — فقط سمتِ مشاور و وقتی جلسه بازه
        if (isAdvisor && status == "open") {
            // This button is added only when the role is advisor and the status is open; it passes
            // the other party's id and name as the student extras.
            box.addView(button("💬 گفتگو و تماس") {
                val intent = Intent(this@InstantSessionActivity, AdvisorChatDetailActivity::class.java)
                intent.putExtra("student_id", booking.str("otherPartyId"))
                intent.putExtra("student_name", booking.str("otherPartyName"))
                startActivity(intent)
            }.apply { layoutParams = lp().apply { bottomMargin = dp(10) } })
        }
        // پلنِ یک‌ماهه — فقط سمتِ مشاور (فرمِ پلن).
        if (isAdvisor) {
            // Advisors get the plan button whatever the status is.
            box.addView(button("📋 نوشتنِ برنامه‌ی یک‌ماهه", R.drawable.bg_button_glass) {
                AdvisorPlanEditor.open(this@InstantSessionActivity, monthlyStudentId = booking.str("otherPartyId"))
            }.apply { layoutParams = lp().apply { bottomMargin = dp(10) } })
        }
        // This button is always added, and its link carries the same id used for the API request.
        box.addView(button("🌐 باز کردنِ جلسه در سایت", R.drawable.bg_button_glass) {
            openUrl("https://learning-site.example/instant-session.html?id=$id")
        }.apply { layoutParams = lp() })
    }

    /**
     * kRow builds one label and value line: the label has a fixed 90dp width, the value takes the
     * rest of the row, and a blank value is shown as a dash.
     */
    private fun kRow(k: String, v: String): LinearLayout {
        val row = hbox()
        row.setPadding(0, dp(10), 0, 0)
        row.addView(muted(k, 13f).apply { layoutParams = lp(dp(90)) })
        row.addView(text(v.ifBlank { "—" }, 13.5f, R.color.colorTextPrimary, true).apply { layoutParams = lp(0, WRAP_CONTENT, 1f) })
        return row
    }
}
