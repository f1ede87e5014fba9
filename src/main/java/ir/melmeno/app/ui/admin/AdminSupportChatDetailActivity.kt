/*
 * Shows one support chat to an operator and lets them reply or switch it between open and closed.
 * The detail fetch, the reply and the status toggle each return the whole chat, which goes through
 * render to refresh the header, the toggle label and the message list. A socket listener is
 * registered in onCreate and removed in onDestroy, and it triggers a fresh fetch whenever an event
 * names this chat. currentStatus is kept between renders only to pick the toggle button's label.
 */
package ir.melmeno.app.ui.admin

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import io.socket.emitter.Emitter
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminSupportDetailBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.network.model.SupportChatDetail
import ir.melmeno.app.network.model.SupportChatMessage
import ir.melmeno.app.network.model.SupportChatReplyRequest
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Single operator support chat — message log + reply box + close/reopen toggle.
 *
 * Live message updates arrive via the socket event
 * `support-chat:new-message` — we reload the detail on each event
 * that belongs to this chat.
 */
class AdminSupportChatDetailActivity : GlassActivity() {

    companion object {
        /**
         * Intent extra key for the chat id; onCreate finishes the activity when it is absent.
         */
        const val EXTRA_CHAT_ID = "chat_id"
    }

    private lateinit var binding: ActivityAdminSupportDetailBinding
    private lateinit var chatId: String
    /**
     * Mirrors the last rendered status and defaults to "open" when the server omits it; the toggle
     * request itself sends no status.
     */
    private var currentStatus: String = "open"

    /**
     * The socket listener posts through this main-looper handler so the reload and its view work
     * start on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val newMessageListener = Emitter.Listener { args ->
        val payload = args.getOrNull(0) as? JSONObject ?: return@Listener
        val incomingChatId = payload.optString("chatId")
        // Events for other chats are dropped, and a match reloads the whole detail instead of
        // appending the payload.
        if (incomingChatId == chatId) {
            mainHandler.post { loadDetail() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSupportDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a chat id nothing can load, so the activity finishes and onCreate returns before
        // wiring buttons or subscribing.
        chatId = intent.getStringExtra(EXTRA_CHAT_ID) ?: run { finish(); return }

        binding.sendButton.setOnClickListener { sendReply() }
        binding.toggleStatusButton.setOnClickListener { toggleStatus() }

        // Subscribing before the first load means a message arriving during it still triggers a
        // reload; when get() yields null the screen works without live updates.
        SocketManager.get()?.on("support-chat:new-message", newMessageListener)

        loadDetail()
    }

    private fun loadDetail() {
        // Runs in lifecycleScope, so it is cancelled with the activity; overlapping reloads can
        // run, and each one that succeeds re-renders.
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminSupportChatDetailActivity)
                    .getSupportChatDetail(chatId)
                if (response.isSuccessful) {
                    // A successful response with no body leaves the screen unchanged.
                    response.body()?.let(::render)
                } else {
                    Toast.makeText(this@AdminSupportChatDetailActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminSupportChatDetailActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun render(chat: SupportChatDetail) {
        currentStatus = chat.status ?: "open"
        binding.chatNameText.text = chat.visitorName ?: "—"
        // The avatar shows the name's first character, or a fixed glyph when the name is null.
        binding.chatAvatarText.text = (chat.visitorName?.take(1) ?: "؟")
        // meta line — category + national id + phone
        val catLabel = categoryLabel(chat.category)
        // For example, a chat with category "technical" and no id or phone shows the technical
        // label, then the id label with "—", then the phone label with "—".
        binding.chatMetaText.text = "$catLabel — ${getString(R.string.support_meta_national_id)}: ${chat.nationalId ?: "—"} — ${getString(R.string.support_meta_phone)}: ${chat.phone ?: "—"}"
        binding.toggleStatusButton.text = getString(
            if (currentStatus == "open") R.string.support_close_chat else R.string.support_reopen_chat
        )
        renderMessages(chat.messages ?: emptyList())
    }

    /**
     * A null or unrecognised category falls through to the "other" label.
     */
    private fun categoryLabel(category: String?): String = when (category) {
        "complaint" -> getString(R.string.support_category_complaint)
        "advisor"    -> getString(R.string.support_category_advisor)
        "general"    -> getString(R.string.support_category_general)
        "technical"  -> getString(R.string.support_category_technical)
        "purchase"   -> getString(R.string.support_category_purchase)
        else         -> getString(R.string.support_category_other)
    }

    private fun renderMessages(messages: List<SupportChatMessage>) {
        // Rebuilding from scratch keeps repeated renders from duplicating bubbles.
        binding.messagesContainer.removeAllViews()
        for (m in messages) appendMessageBubble(m)
        // Posting defers the scroll until after layout, so fullScroll sees the new content height.
        binding.messagesScroll.post {
            binding.messagesScroll.fullScroll(android.view.View.FOCUS_DOWN)
        }
    }

    /**
     * A "system" sender gets a full-width centred note and "admin" gets an end-aligned bubble;
     * every other sender, null included, is drawn as the visitor.
     */
    private fun appendMessageBubble(msg: SupportChatMessage) {
        // system note — centred small grey text
        when (msg.sender) {
            "system" -> {
                val tv = TextView(this)
                tv.text = msg.text
                tv.gravity = android.view.Gravity.CENTER
                tv.setTextColor(ContextCompat.getColor(this, R.color.colorTextMuted))
                tv.textSize = 11.5f
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.bottomMargin = dp(10)
                tv.layoutParams = lp
                binding.messagesContainer.addView(tv)
            }
            else -> {
                val isAdmin = msg.sender == "admin"
                val wrap = LinearLayout(this)
                wrap.orientation = LinearLayout.VERTICAL
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.bottomMargin = dp(10)
                // END and START follow layout direction, so in a right-to-left layout admin
                // bubbles sit on the left.
                lp.gravity = if (isAdmin) android.view.Gravity.END else android.view.Gravity.START
                wrap.layoutParams = lp

                val tv = TextView(this)
                tv.text = msg.text
                tv.setTextColor(ContextCompat.getColor(this, if (isAdmin) R.color.white else R.color.colorTextPrimary))
                tv.textSize = 13.5f
                tv.setBackgroundResource(if (isAdmin) R.drawable.bg_bubble_mine else R.drawable.bg_bubble_theirs)
                tv.setPadding(dp(14), dp(10), dp(14), dp(10))
                wrap.addView(tv)

                binding.messagesContainer.addView(wrap)
            }
        }
    }

    private fun sendReply() {
        val text = binding.messageInput.text.toString().trim()
        // Blank or whitespace-only input sends nothing.
        if (text.isEmpty()) return
        // The input is cleared at once, before the server answers.
        binding.messageInput.setText("")

        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminSupportChatDetailActivity)
                    .sendSupportChatReply(chatId, SupportChatReplyRequest(text))
                if (response.isSuccessful) {
                    // The reply returns the updated chat, so the new message appears without a
                    // separate fetch, though a matching socket event can reload it again.
                    response.body()?.let(::render)
                } else {
                    Toast.makeText(this@AdminSupportChatDetailActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminSupportChatDetailActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun toggleStatus() {
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminSupportChatDetailActivity)
                    .toggleSupportChatStatus(chatId)
                if (response.isSuccessful) {
                    response.body()?.let(::render)
                } else {
                    Toast.makeText(this@AdminSupportChatDetailActivity,
                        getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminSupportChatDetailActivity,
                    getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Converts dp to pixels, truncating: at density 1.75, dp(14) gives 24.5, which becomes 24.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    override fun onDestroy() {
        super.onDestroy()
        // Removing the same listener instance stops events from reloading into a destroyed
        // activity.
        SocketManager.get()?.off("support-chat:new-message", newMessageListener)
    }
}
