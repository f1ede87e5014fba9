/*
 * A read-only admin screen that fetches all chats from the server, lists them with a name search,
 * and shows one chat's messages when a card is tapped. load fills chats, renderList builds the
 * search field and list container, and fill redraws the cards from chats filtered by query.
 * openChat replaces the whole content with message bubbles and stores the chat in open. The open
 * field decides whether pull-to-refresh reloads that chat or the list, and whether back returns to
 * the list or leaves the screen.
 */
package ir.melmeno.app.ui.admin

import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.admin.crud.AdminSpecs
import ir.melmeno.app.ui.admin.crud.imgUrl
import ir.melmeno.app.ui.advisor.simpleWatcher
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.openUrl
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * مانیتور گفتگوها — فقط مشاهده (اندروید). لیست گفتگوها و نمایش پیام‌ها.
 */
class AdminChatMonitorActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Cached list that fill re-filters on every keystroke without a new request.
     */
    private var chats: List<JsonObject> = emptyList()
    private var query = ""
    /**
     * Stays null until renderList runs, so fill does nothing before then.
     */
    private var listBox: LinearLayout? = null
    private var open: JsonObject? = null   // گفتگوی بازشده

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("👁 مانیتورِ گفتگوها")
        // While a chat is open, refresh re-fetches that chat by its _id instead of the list.
        screen.refresh.setOnRefreshListener { open?.let { openChat(it.str("_id")) } ?: load() }
        load()
    }

    /**
     * Going back from a chat rebuilds the list from the cached chats and query, with no network
     * call.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() { if (open != null) { open = null; renderList() } else super.onBackPressed() }

    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@AdminChatMonitorActivity, "api/chat/admin/all")
            // A response without an array leaves an empty list, and chats with neither a student
            // nor an advisor object are dropped.
            chats = r.arr?.objs()?.filter { it.obj("student") != null || it.obj("advisor") != null } ?: emptyList()
            screen.refresh.isRefreshing = false
            renderList()
        }
    }

    private fun renderList() {
        screen.titleView.text = "👁 مانیتورِ گفتگوها"
        val c = screen.content; c.removeAllViews()
        c.addView(input("🔍 نامِ دانش\u200cآموز یا مشاور").apply {
            setText(query); layoutParams = lp().apply { bottomMargin = dp(10) }
            // Only listBox is redrawn on typing, so the input view itself survives each change.
            addTextChangedListener(simpleWatcher { query = it; fill() })
        })
        listBox = vbox(); c.addView(listBox!!)
        fill()
    }

    private fun fill() {
        val box = listBox ?: return; box.removeAllViews()
        val filtered = chats.filter {
            // Case-sensitive substring match on "student advisor" with the trimmed query, so it
            // can span both names: for "Sara" and "Reza", the query "a R" matches.
            query.isBlank() || ("${it.obj("student")?.str("name") ?: ""} ${it.obj("advisor")?.str("name") ?: ""}")
                .contains(query.trim())
        }
        if (filtered.isEmpty()) box.addView(empty("گفتگویی نیست", "💬"))
        filtered.forEach { ch ->
            card(14, 12, 8).apply {
                val s = ch.obj("student")?.str("name") ?: "—"
                val a = ch.obj("advisor")?.str("name") ?: "—"
                addView(this@AdminChatMonitorActivity.title("$s  ⇄  $a", 14.5f))
                addView(this@AdminChatMonitorActivity.muted(
                    AdminSpecs.faDateShort(ch.str("updatedAt").ifBlank { ch.str("lastMessageAt") })))
                setOnClickListener { openChat(ch.str("_id")) }
            }.let { box.addView(it) }
        }
    }

    private fun openChat(id: String) {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@AdminChatMonitorActivity, "api/chat/admin/chat/$id")
            screen.refresh.isRefreshing = false
            // On failure the message is toasted, and the current view and open stay as they were.
            val ch = r.obj ?: return@launch this@AdminChatMonitorActivity.toast(r.message)
            open = ch
            // If the student has no _id this is empty, so messages whose sender id is also empty
            // are drawn on the student side.
            val sId = ch.obj("student")?.str("_id") ?: ""
            screen.titleView.text = "${ch.obj("student")?.str("name") ?: ""} ⇄ ${ch.obj("advisor")?.str("name") ?: ""}"
            val c = screen.content; c.removeAllViews()
            val msgs = ch.arr("messages").objs()
            if (msgs.isEmpty()) c.addView(this@AdminChatMonitorActivity.empty("پیامی نیست", "💬"))
            msgs.forEach { m ->
                val senderId = when (val el = m.get("sender")) {
                    null -> ""
                    else -> if (el.isJsonObject) el.asJsonObject.str("_id") else if (el.isJsonPrimitive) el.asString else ""
                }
                val pSide = senderId == sId
                c.addView(this@AdminChatMonitorActivity.vbox(12, 8, if (pSide) R.drawable.bg_input else R.drawable.bg_glass_tile).apply {
                    // Student messages get a 40dp right margin, and all others get a 40dp left
                    // margin.
                    layoutParams = lp(-1).apply { setMargins(if (pSide) 0 else dp(40), dp(4), if (pSide) dp(40) else 0, dp(4)) }
                    // The label falls back in order: text, a voice label, a file label, content,
                    // and finally an ellipsis.
                    val txt = m.str("text").takeUnless { it.isBlank() }
                        ?: if (!m.str("audioUrl").isBlank() || m.str("type") == "voice") "🎙 پیامِ صوتی"
                        else if (!m.str("fileUrl").isBlank() || !m.str("imageUrl").isBlank()) "📎 فایل"
                        else m.str("content").ifBlank { "…" }
                    addView(this@AdminChatMonitorActivity.text(txt, 13.5f))
                    addView(this@AdminChatMonitorActivity.muted(
                        (if (pSide) "دانش\u200cآموز" else "مشاور") + " · " + AdminSpecs.faDateShort(m.str("createdAt").ifBlank { m.str("timestamp") }), 11f))
                    // با لمسِ پیام، فایلِ متصل (اگر باشد) باز می‌شود
                    val file = m.str("audioUrl").ifBlank { m.str("fileUrl").ifBlank { m.str("imageUrl") } }
                    // The URL from imgUrl is opened, or the raw value when imgUrl returns null;
                    // audio takes precedence over file, then image.
                    if (!file.isBlank()) setOnClickListener { this@AdminChatMonitorActivity.openUrl(imgUrl(file) ?: file) }
                })
            }
        }
    }
}
