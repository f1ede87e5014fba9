package ir.melmeno.app.ui.advisor

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.call.CallManager
import ir.melmeno.app.call.CallUiState
import ir.melmeno.app.databinding.ActivityAdvisorChatDetailBinding
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.chat.ChatController
import ir.melmeno.app.ui.chat.formatLastSeen
import ir.melmeno.app.ui.widget.Notifier
import kotlinx.coroutines.launch

// مکالمهٔ مشاور با یک شاگرد خاص؛ رفتار چت با [ChatController] انجام می‌شود و از اینجا می‌توان با شاگرد تماس گرفت.
class AdvisorChatDetailActivity : GlassActivity() {

    private lateinit var binding: ActivityAdvisorChatDetailBinding
    private var chat: ChatController? = null

    private lateinit var studentId: String
    private var studentName: String = ""

    // درخواست مجوز میکروفون؛ در صورت تأیید، تماس آغاز می‌شود.
    private val requestMicPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCallIfPossible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorChatDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a student id the screen cannot load anything, so it closes and returns before
        // the controller or listeners are set up.
        studentId = intent.getStringExtra(EXTRA_STUDENT_ID) ?: run { finish(); return }
        studentName = intent.getStringExtra(EXTRA_STUDENT_NAME).orEmpty()
        binding.chatNameText.text = studentName
        // The avatar shows the name's first character, or "؟" when the name is empty or blank.
        binding.chatAvatarText.text = studentName.take(1).ifBlank { "؟" }

        chat = ChatController(this, lifecycleScope, binding.root)

        binding.callButton.setOnClickListener { onCallClicked() }

        loadChat()
    }

    // گفت‌وگوی این شاگرد را از سِرور می‌گیرد و به کنترلر چت می‌دهد؛ در صورت خطا پیام خالی نمایش داده می‌شود.
    private fun loadChat() {
        lifecycleScope.launch {
            val r = Api.get(this@AdvisorChatDetailActivity, "api/chat/my-chat", mapOf("studentId" to studentId))
            val o = r.obj
            if (!r.ok || o == null) {
                binding.messagesScroll.visibility = View.GONE
                binding.chatEmptyText.visibility = View.VISIBLE
                // A server message replaces the empty-state text, except when it is blank or is
                // the generic connection-error text.
                if (!r.message.isNullOrBlank() && r.message != "خطا در ارتباط با سرور") binding.chatEmptyText.text = r.message
                return@launch
            }
            // اگر سِرور نام شاگرد را برگرداند، همان را روی هدر می‌گذاریم.
            val other = obj(o, "student")
            // A server-provided name also replaces the one used later for outgoing calls.
            if (str(other, "name").isNotBlank()) {
                studentName = str(other, "name")
                binding.chatNameText.text = studentName
            }
            // A blank lastSeen is passed as null.
            binding.chatStatusText.text = formatLastSeen(this@AdvisorChatDetailActivity, str(other, "lastSeen").takeIf { it.isNotBlank() })
            chat?.bind(o, other)
            // chatId is only known after bind, so onResume before loading finishes registers null.
            // bind() joins the room, which marks the chat active; a screen no longer in front
            // gives that up.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                Notifier.activeChatId = getChatId()
                chat?.markSeen()
            } else if (Notifier.activeChatId == getChatId()) Notifier.activeChatId = null
        }
    }

    private fun getChatId(): String? = chat?.chatId

    private fun onCallClicked() {
        // Taps are ignored while any call is not idle.
        if (CallManager.state != CallUiState.IDLE) return
        val granted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        // If permission is denied, nothing happens.
        if (granted) startCallIfPossible() else requestMicPermission.launch(android.Manifest.permission.RECORD_AUDIO)
    }

    // تماس خروجی با این شاگرد را آغاز می‌کند.
    private fun startCallIfPossible() {
        CallManager.startOutgoingCall(this, studentId, studentName)
    }

    override fun onResume() {
        super.onResume()
        Notifier.activeChatId = getChatId()
        chat?.markSeen()
    }

    override fun onPause() {
        super.onPause()
        // The id is cleared only if it still belongs to this chat, keeping one set by another
        // screen.
        if (Notifier.activeChatId == getChatId()) Notifier.activeChatId = null
    }

    override fun onDestroy() {
        super.onDestroy()
        chat?.destroy()
        chat = null
    }

    companion object {
        const val EXTRA_STUDENT_ID = "student_id"
        const val EXTRA_STUDENT_NAME = "student_name"
    }
}
