/*
 * Runs a support chat screen: on launch it loads the student profile, then either shows a start
 * form or reopens the chat whose session id is saved in the "quantum_ui" preferences. Starting a
 * chat posts the form and saves the returned session id. While the screen is resumed, a
 * main-thread handler refreshes the chat every five seconds. Every server reply goes through
 * render, which rebuilds the message list and shows or hides the input row. A 404 on refresh, or
 * the new-chat button on a closed chat, clears the saved session and returns to the form.
 */
package ir.melmeno.app.ui.misc

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.json
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import kotlinx.coroutines.launch

/**
 * گفتگوی پشتیبانی. کاربر موضوع و مشخصات تماس را وارد می‌کند و گفتگو را شروع می‌کند.
 * یک جلسه (sessionId) در SharedPreferences نگه داشته می‌شود؛ با polling آپدیت می‌گیرد.
 */
class SupportChatActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Non-null only while a chat is active, and refresh and send return early without it; it is
     * always cleared together with the stored preference.
     */
    private var sessionId: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A -1 start value can never match a real message count, so the first render after opening, or
     * after a reset, always rebuilds the views.
     */
    private var lastCount = -1
    private var lastStatus = ""

    private val cats = listOf(
        "purchase" to "🛒 خرید و طرح‌ها",
        "advisor" to "👤 مشاور",
        "technical" to "🛠 مشکل فنی",
        "complaint" to "⚠️ شکایت",
        "general" to "❓ سوال عمومی",
        "other" to "✳️ سایر"
    )

    /**
     * The input row is added to screen.root, not screen.content, so the removeAllViews calls in
     * renderStart and render never remove it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("🎧 پشتیبانی آنلاین")
        screen.refresh.isEnabled = false
        sessionId = getSharedPreferences("quantum_ui", MODE_PRIVATE).getString("support_session", null)
        // ردیف ورودی پیام؛ تا وقتی گفتگو باز نیست پنهان است
        inputRow = hbox().apply {
            setPadding(dp(12), dp(6), dp(12), dp(10))
            visibility = View.GONE
        }
        val field = input("پیامت رو بنویس…").apply {
            layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { bottomMargin = 0 }
        }
        inputRow.addView(field)
        inputRow.addView(button("ارسال") {
            val s = field.text.toString().trim()
            // Blank or whitespace-only text is ignored; the field is cleared before the request is
            // sent.
            if (s.isNotEmpty()) { field.setText(""); send(s) }
        }.apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginStart = dp(8) } })
        screen.root.addView(inputRow)
        // The profile request completes first, so renderStart can prefill the form from it.
        lifecycleScope.launch {
            profile = Api.get(this@SupportChatActivity, "api/student/profile").obj
            if (sessionId == null) renderStart() else refresh()
        }
    }

    /**
     * Set once in onCreate and read only by renderStart to prefill name, national id and phone.
     */
    private var profile: JsonObject? = null
    /**
     * Polling starts here only when a saved session exists; with no session, it starts after a
     * successful start request.
     */
    override fun onResume() { super.onResume(); if (sessionId != null) handler.post(poll) }
    override fun onPause() { handler.removeCallbacks(poll); super.onPause() }
    /**
     * Each run refreshes and then schedules itself again after 5000 ms, until onPause removes the
     * callback.
     */
    private val poll = object : Runnable { override fun run() { refresh(); handler.postDelayed(this, 5000) } }

    /** صفحه شروع گفتگو: فرم مشخصات (از پروفایل پر می‌شود) + دسته‌های موضوع */
    private fun renderStart() {
        screen.content.removeAllViews()
        val card = card()
        card.addView(title("سلام! 👋 چطور کمکت کنیم؟", 16f))
        card.addView(secondary("موضوعِ سوالت رو انتخاب کن تا پشتیبانی سریع‌تر جواب بده. معمولاً توی ساعاتِ کاری چند دقیقه‌ای جواب می‌دیم."))
        screen.content.addView(card)
        val name = input("نام و نام‌خانوادگی").apply { setText(profile.str("name")) }
        val nid = input("کد ملی", number = true).apply { setText(profile.str("nationalId")) }
        val phone = input("شماره موبایل", number = true).apply { setText(profile.str("phone")) }
        screen.content.addView(name); screen.content.addView(nid); screen.content.addView(phone)
        // The selected category, captured by both the chips and the start button; it defaults to
        // general when the user picks none.
        var cat = "general"
        LinearLayout(this)
        // شبکه دسته‌ها بعد از کارت و سه فیلد (جایگاه ۴) قرار می‌گیرد و با هر انتخاب از نو کشیده می‌شود
        fun paint() {
            // The old grid is found by its tag and removed first, so each repaint leaves exactly
            // one grid.
            screen.content.findViewWithTag<View>("cats")?.let { screen.content.removeView(it) }
            // Each chip click changes cat and calls paint again, which rebuilds the grid so only
            // the new choice shows as selected.
            val catGrid = grid(cats.map { (k, n) -> chip(n, cat == k) { cat = k; paint() } }, 2, 6)
            catGrid.tag = "cats"
            // Index 4 places the grid after the card (0) and the name, national id and phone
            // fields (1 to 3), before the start button.
            screen.content.addView(catGrid, 4)
        }
        paint()
        screen.content.addView(button("شروع گفتگو") {
            lifecycleScope.launch {
                val r = Api.post(this@SupportChatActivity, "api/support-chat/start", json(
                    "visitorName" to name.text.toString(),
                    "nationalId" to nid.text.toString(),
                    "phone" to phone.text.toString(),
                    "category" to cat))
                val sid = r.obj.str("sessionId")
                // A successful response without a usable session id is treated as a failure and
                // shows the response message.
                if (r.ok && sid.isNotBlank()) {
                    sessionId = sid
                    getSharedPreferences("quantum_ui", MODE_PRIVATE).edit().putString("support_session", sid).apply()
                    render(r.obj!!); handler.post(poll)
                } else toast(r.message)
            }
        }.apply { layoutParams = lp() })
    }

    private fun refresh() {
        val sid = sessionId ?: return
        lifecycleScope.launch {
            val r = Api.get(this@SupportChatActivity, "api/support-chat/mine/$sid")
            if (r.code == 404) {   // جلسه وجود ندارد → از نو شروع
                getSharedPreferences("quantum_ui", MODE_PRIVATE).edit().remove("support_session").apply()
                // lastCount is reset so the next chat renders in full, and polling stops because
                // there is no session to poll.
                sessionId = null; lastCount = -1; handler.removeCallbacks(poll); renderStart(); return@launch
            }
            r.obj?.let { render(it) }
        }
    }

    private fun send(t: String) {
        val sid = sessionId ?: return
        lifecycleScope.launch {
            val r = Api.post(this@SupportChatActivity, "api/support-chat/mine/$sid/message", json("text" to t))
            // The reply to a sent message is itself rendered as the chat, so the new message
            // appears without waiting for the next poll.
            r.obj?.let { render(it) } ?: toast(r.message)
        }
    }

    /**
     * Assigned in onCreate before any request is launched; render reads it on every call.
     */
    private lateinit var inputRow: LinearLayout

    private fun render(chat: JsonObject) {
        val msgs = chat.arr("messages").objs()
        inputRow.visibility = if (chat.str("status") == "closed") View.GONE else View.VISIBLE
        // Rebuilding is skipped when the message count and status are unchanged, so a five-second
        // poll with nothing new leaves the views alone. The input row's visibility is set before
        // this check, so it still follows the status.
        if (msgs.size == lastCount && chat.str("status") == lastStatus) return
        lastCount = msgs.size; lastStatus = chat.str("status")
        screen.content.removeAllViews()
        // عنوان و وضعیت گفتگو
        screen.content.addView(muted("گفتگو با پشتیبانیِ کوانتوم" +
            (if (chat.str("status") == "closed") " — بسته شده" else ""), 12f).apply { gravity = Gravity.CENTER; setPadding(0, 0, 0, dp(8)) })
        if (msgs.isEmpty()) {
            screen.content.addView(muted("اولین پیامت رو بنویس 👇").apply { gravity = Gravity.CENTER })
        }
        msgs.forEach { m ->
            val mine = m.str("sender") == "visitor"
            val system = m.str("sender") == "system"
            val bubble = text(m.str("text"), 14f, if (mine) R.color.white else R.color.colorTextPrimary).apply {
                setBackgroundResource(if (mine) R.drawable.bg_bubble_mine else R.drawable.bg_bubble_theirs)
                setPadding(dp(14), dp(10), dp(14), dp(10))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { gravity = if (mine) Gravity.START else Gravity.END; bottomMargin = dp(8) }
                // Caps bubble width at 78% of the screen; for example, 1080 px wide gives 842 px.
                maxWidth = (resources.displayMetrics.widthPixels * 0.78).toInt()
                // System messages use the same bubble as staff, made slightly transparent.
                if (system) alpha = 0.85f
            }
            screen.content.addView(bubble)
        }
        if (chat.str("status") == "closed") {
            screen.content.addView(button("شروعِ گفتگوی جدید", R.drawable.bg_button_glass) {
                getSharedPreferences("quantum_ui", MODE_PRIVATE).edit().remove("support_session").apply()
                // Uses the same reset as a 404 on refresh: clear the stored id, reset lastCount,
                // stop polling and show the form.
                sessionId = null; lastCount = -1; handler.removeCallbacks(poll); renderStart()
            }.apply { layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = dp(10) } })
        }
        // Posted so the scroll runs after the new views are laid out; otherwise it would stop
        // short of the last message.
        screen.scroll.post { screen.scroll.fullScroll(View.FOCUS_DOWN) }
    }

}
