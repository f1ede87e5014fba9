package ir.melmeno.app.call

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityCallBinding
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.fa

/** صفحهٔ تماس صوتی: زنگ ورودی/خروجی با پاسخ و رد، سپس زمان تماس، بی‌صدا، بلندگو و قطع. */
class CallActivity : GlassActivity(), CallUiListener {

    private lateinit var binding: ActivityCallBinding

    // پاسخ به تماس فقط پس از گرفتن مجوز میکروفون.
    private val requestMicPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) CallManager.acceptCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Over the lock screen, so an incoming call can be answered at once.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.acceptButton.setOnClickListener { onAcceptClicked() }
        binding.declineButton.setOnClickListener { CallManager.rejectCall() }
        binding.hangupButton.setOnClickListener { CallManager.hangUp() }
        binding.muteButton.setOnClickListener {
            val muted = CallManager.toggleMute()
            binding.muteButton.setImageResource(if (muted) R.drawable.ic_call_mic_off else R.drawable.ic_call_mic)
            binding.muteButton.setBackgroundResource(actionBg(muted))
        }
        binding.speakerButton.setOnClickListener {
            binding.speakerButton.setBackgroundResource(actionBg(CallManager.toggleSpeaker()))
        }
    }

    override fun onStart() {
        super.onStart()
        CallManager.listener = this
        onCallUiState(CallManager.state, CallManager.otherName)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (CallManager.listener === this) CallManager.listener = null
    }

    private fun onAcceptClicked() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            CallManager.acceptCall()
        } else {
            requestMicPermission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun actionBg(active: Boolean) =
        if (active) R.drawable.bg_call_action_circle_active else R.drawable.bg_call_action_circle

    override fun onCallStatusText(text: String?) {
        binding.callStatusText.text = text.orEmpty()
    }

    override fun onCallTimer(seconds: Int) {
        binding.callTimerText.text = fa("%02d:%02d".format(seconds / 60, seconds % 60))
    }

    override fun onCallUiState(state: CallUiState, otherName: String?) {
        if (state == CallUiState.IDLE) {
            finish()
            return
        }
        val name = otherName.orEmpty()
        binding.callNameText.text = name
        // The avatar shows the name's first character, or "؟" when there is no name.
        binding.callAvatarText.text = name.take(1).ifBlank { "؟" }
        val incoming = state == CallUiState.INCOMING_RINGING
        binding.incomingActionsRow.visibility = if (incoming) View.VISIBLE else View.GONE
        binding.activeActionsRow.visibility = if (incoming) View.GONE else View.VISIBLE
        when (state) {
            CallUiState.OUTGOING_RINGING -> binding.callStatusText.text = "در حال تماس…"
            CallUiState.INCOMING_RINGING -> binding.callStatusText.text = "تماس صوتی ورودی"
            else -> Unit
        }
    }
}
