package ir.melmeno.app.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ir.melmeno.app.R
import ir.melmeno.app.call.CallManager
import ir.melmeno.app.call.CallUiState
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.databinding.FragmentChatBinding
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.chat.ChatController
import ir.melmeno.app.ui.chat.formatLastSeen
import ir.melmeno.app.ui.widget.Notifier

/**
 * تب «چت با مشاور».
 *   - هنگام نمایش تب: `GET api/chat/my-chat` برای گرفتن چت فعال +
 *     مشخصات مشاور؛ هدر چت (نام/وضعیت) + `advisorId` ذخیره برای تماس. در صورت
 *     خطا وضعیت خالی نمایش داده می‌شود.
 *   - `markSeen` هنگام نمایش فرگمنت (onResume).
 *   - تا وقتی همین چت در پیش‌زمینه باز است، به‌عنوان چت فعال در `Notifier` ثبت می‌شود.
 *   - دکمه تماس: مجوز میکروفون (در صورت نیاز) و سپس تماس با مشاور.
 */
class ChatFragment : Fragment() {

    private var _binding: FragmentChatBinding? = null
    /**
     * This throws outside the view's lifetime, between onDestroyView and the next onCreateView.
     */
    private val binding get() = checkNotNull(_binding)

    private var chat: ChatController? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chat = ChatController(requireActivity(), viewLifecycleOwner.lifecycleScope, view)
        binding.callButton.setOnClickListener { onCallClicked() }
        loadInitialChat()
    }

    /** یک بار: گرفتن چت از سرور، پر کردن هدر و ورود به قالب چت. */
    private fun loadInitialChat() {
        viewLifecycleOwner.lifecycleScope.launch {
            val res = Api.get(requireContext(), "api/chat/my-chat")
            // The request can finish after onDestroyView has cleared the binding, so the result is
            // dropped instead of touching views that no longer exist.
            if (_binding == null) return@launch
            val data = res.obj
            if (res.ok && data != null) {
                val advisor = data.obj("advisor")
                // مشاور فعال را ذخیره کن تا دکمه تماس بتواند به او زنگ بزند.
                advisor.str("_id")?.takeIf { it.isNotBlank() }?.let { advisorId ->
                    TokenStore(requireContext()).apply {
                        this.advisorId = advisorId
                        this.advisorName = advisor.str("name")
                    }
                }
                binding.chatNameText.text = advisor.str("name")
                binding.chatStatusText.text =
                    formatLastSeen(requireContext(), advisor.str("lastSeen")?.ifBlank { null })
                chat?.bind(data, advisor ?: com.google.gson.JsonObject())
                // اگر فرگمنت الان پیش‌زمینه است، همین چت «فعال» است و پیام‌هایش دیده شده‌اند.
                if (!isHidden && isResumed) { Notifier.activeChatId = chatId; chat?.markSeen() }
                else if (Notifier.activeChatId == chatId) Notifier.activeChatId = null
            } else {
                // در صورت خطا یا نبود چت، وضعیت خالی با پیام سرور نمایش داده می‌شود.
                showEmpty(res.message)
            }
        }
    }

    private fun showEmpty(message: String?) {
        if (_binding == null) return
        binding.messagesScroll.visibility = View.GONE
        binding.chatEmptyText.visibility = View.VISIBLE
        // A null or blank message, or the server's generic connection-error text, shows the local
        // empty-chat string instead.
        binding.chatEmptyText.text = if (message.isNullOrBlank() || message == "خطا در ارتباط با سرور")
            getString(R.string.chat_empty) else message
    }

    /** دکمه تماس: اول مجوز میکروفون (در صورت نیاز)، سپس تماس. */
    private fun onCallClicked() {
        if (CallManager.state != CallUiState.IDLE) return // یک تماس فعال داریم؛ دکمه کاری نکند.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED) startCallIfPossible()
        else requestMicPermission.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun startCallIfPossible() {
        if (_binding == null) return
        val t = TokenStore(requireContext())
        val advisorId = t.advisorId
        // If no advisor name is stored, the name shown in the header is used.
        val advisorName = t.advisorName ?: binding.chatNameText.text?.toString().orEmpty()
        // No call is made if no advisor id was stored, for example when the chat never loaded.
        if (!advisorId.isNullOrBlank()) CallManager.startOutgoingCall(requireContext(), advisorId, advisorName)
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * created, before it can be started.
     */
    private val requestMicPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startCallIfPossible()
        }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            Notifier.activeChatId = chatId
            chat?.markSeen()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clear the active chat only if it is still this one, so a chat registered by another
        // screen in the meantime is left alone.
        if (Notifier.activeChatId == chatId) Notifier.activeChatId = null
    }

    /** وقتی نگهدارنده تب بین Fragmentهای ریشه (با show/hide) جابه‌جا می‌کند، Resume/Pause
     *  زیرفرگمنت تریگر نمی‌شود؛ پس ثبت چت فعال و markSeen را اینجا به خود چت وصل می‌کنیم. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (Notifier.activeChatId == chatId) Notifier.activeChatId = null
        } else {
            Notifier.activeChatId = chatId
            chat?.markSeen()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The controller is destroyed before the binding is cleared.
        chat?.destroy()
        chat = null
        _binding = null
    }

    /**
     * This is null until the controller exists and has bound a chat, so onResume may register
     * null; loadInitialChat registers the real id once the chat loads.
     */
    private val chatId: String? get() = chat?.chatId
}
