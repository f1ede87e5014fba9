package ir.melmeno.app.call

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import io.socket.client.Socket
import ir.melmeno.app.R
import ir.melmeno.app.network.SocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.AudioTrackSink
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.audio.JavaAudioDeviceModule
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * تماس صوتی WebRTC میان شاگرد و مشاور؛ سیگنال‌ها با رویدادهای call:* روی Socket.IO رد و بدل
 * می‌شوند. گام‌های async در فایل‌های CallManager*.kt همین پوشه‌اند.
 */
object CallManager {
    private const val TAG = "CallManager"
    private const val CALL_CHANNEL_ID = "quantum_calls"
    private const val CALL_NOTIFICATION_ID = 7301
    private val EVENTS = listOf(
        "call:offer", "call:answer", "call:ice-candidate", "call:end", "call:reject", "call:ringing"
    )

    internal lateinit var appContext: Context
    internal var socket: Socket? = null
    var listener: CallUiListener? = null
    var state: CallUiState = CallUiState.IDLE
        private set
    internal var otherUserId: String? = null
    internal var otherName: String? = null
    internal var incomingOfferSdp: String? = null
    internal var factory: PeerConnectionFactory? = null
    internal var peerConnection: PeerConnection? = null
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal var ringTimeoutJob: Job? = null

    private val pendingCandidates = mutableListOf<IceCandidate>()
    private var timerJob: Job? = null
    private var createdAtMs = 0L
    private var startedAtMs = 0L
    private var isOutgoing = false
    private var endStatus: String? = null
    private var audioDeviceModule: JavaAudioDeviceModule? = null
    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var muted = false
    private var speakerOn = false

    // PCM ضبط‌شدهٔ دو طرف؛ از نخ‌های صوتی WebRTC نوشته می‌شوند.
    private val pcmLock = Any()
    private var localPcm: File? = null
    private var remotePcm: File? = null
    private var localOut: FileOutputStream? = null
    private var remoteOut: FileOutputStream? = null
    private var sampleRate = 48000
    private var channels = 1

    private val remoteSink = AudioTrackSink { data, _, rate, numChannels, frames, _ ->
        synchronized(pcmLock) {
            remoteOut?.let { out ->
                out.write(toLocalFormat(data, rate, numChannels, frames))
            }
        }
    }

    /** Converts a 16-bit remote buffer to the local capture's sample rate and channel count. */
    private fun toLocalFormat(data: ByteBuffer, fromRate: Int, fromChannels: Int, frames: Int): ByteArray {
        val src = data.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        val base = src.position()
        val outFrames = (frames.toLong() * sampleRate / fromRate).toInt()
        val out = ByteBuffer.allocate(outFrames * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (j in 0 until outFrames) {
            val k = minOf((j.toLong() * fromRate / sampleRate).toInt(), frames - 1)
            for (c in 0 until channels) {
                val v = if (fromChannels == channels) src.getShort(base + (k * fromChannels + c) * 2).toInt()
                else (0 until fromChannels).sumOf { src.getShort(base + (k * fromChannels + it) * 2).toInt() } / fromChannels
                out.putShort(v.toShort())
            }
        }
        return out.array()
    }

    fun bind(appContext: Context, socket: Socket) {
        this.appContext = appContext
        this.socket = socket
        socket.onCall("call:offer") { handleOfferEvent(it) }
        socket.onCall("call:answer") { handleAnswerEvent(it) }
        socket.onCall("call:ice-candidate") { handleRemoteIceCandidateEvent(it) }
        socket.onCall("call:end") { handleEndEvent(it) }
        socket.onCall("call:reject") { handleRejectEvent(it) }
        socket.onCall("call:ringing") { handleRingingEvent(it) }
    }

    private fun Socket.onCall(event: String, handler: suspend (JSONObject) -> Unit) {
        on(event) { args ->
            (args.firstOrNull() as? JSONObject)?.let { scope.launch { handler(it) } }
        }
    }

    fun unbind() {
        socket?.let { s -> EVENTS.forEach { s.off(it) } }
        cleanup(false)
        socket = null
    }

    fun startOutgoingCall(context: Context, targetUserId: String, targetName: String?) {
        if (state != CallUiState.IDLE) return
        appContext = context.applicationContext
        otherUserId = targetUserId
        otherName = targetName
        isOutgoing = true
        createdAtMs = System.currentTimeMillis()
        state = CallUiState.OUTGOING_RINGING
        listener?.onCallUiState(state, otherName)
        context.startActivity(callScreenIntent(context))
        scope.launch { OutgoingCallStarter(targetUserId).run() }
    }

    fun acceptCall() {
        scope.launch { acceptCallSteps(incomingOfferSdp!!, otherUserId!!) }
    }

    fun rejectCall() {
        otherUserId?.let { SocketManager.emitTargeted("call:reject", it) }
        endStatus = STATUS_REJECTED
        cleanup(false)
    }

    fun hangUp() = cleanup(true)

    fun toggleMute(): Boolean {
        muted = !muted
        applyAudioRoute()
        return muted
    }

    fun toggleSpeaker(): Boolean {
        speakerOn = !speakerOn
        applyAudioRoute()
        return speakerOn
    }

    /** هیچ مسیری برای گرفتن TURN از سرور در API نیست؛ فهرست ثابت [TurnConfig] برمی‌گردد. */
    internal suspend fun fetchTurnServer(): List<PeerConnection.IceServer> = TurnConfig.getIceServers()

    /** The extension [setupPeerConnection] (by target id) reads the ICE servers from [TurnConfig] itself. */
    internal fun setupPeerConnection(iceServers: List<PeerConnection.IceServer>) {
        ensureFactory()
        setupPeerConnection(otherUserId.orEmpty())
        peerConnection!!.addTrack(localAudioTrack, listOf("stream0"))
    }

    private fun ensureFactory() {
        if (factory == null) {
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions()
            )
            val adm = JavaAudioDeviceModule.builder(appContext)
                .setSamplesReadyCallback { samples ->
                    synchronized(pcmLock) {
                        localOut?.let {
                            sampleRate = samples.sampleRate
                            channels = samples.channelCount
                            it.write(samples.data)
                        }
                    }
                }
                .createAudioDeviceModule()
            audioDeviceModule = adm
            factory = PeerConnectionFactory.builder().setAudioDeviceModule(adm).createPeerConnectionFactory()
        }
        val source = factory!!.createAudioSource(MediaConstraints())
        audioSource = source
        localAudioTrack = factory!!.createAudioTrack("audio0", source)
    }

    private fun audioConstraints() = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
    }

    internal suspend fun createOfferSuspend(): SessionDescription =
        createOfferSuspend(peerConnection!!, audioConstraints())

    internal suspend fun createAnswerSuspend(): SessionDescription =
        createAnswerSuspend(peerConnection!!, audioConstraints())

    internal suspend fun setLocalDescriptionSuspend(sdp: SessionDescription) =
        setLocalDescriptionSuspend(peerConnection!!, sdp)

    internal suspend fun setRemoteDescriptionSuspend(sdp: SessionDescription) =
        setRemoteDescriptionSuspend(peerConnection!!, sdp)

    internal fun drainPendingCandidates() {
        pendingCandidates.forEach { peerConnection?.addIceCandidate(it) }
        pendingCandidates.clear()
    }

    internal fun sdpToJson(sdp: SessionDescription): JSONObject = JSONObject().apply {
        put("type", sdp.type.canonicalForm())
        put("sdp", sdp.description)
    }

    /** جهت صدا (sendrecv/sendonly/recvonly/inactive) در بخش m=audio؛ فقط برای لاگ. */
    internal fun audioDirectionOf(sdp: String): String {
        var inAudio = false
        for (raw in sdp.lines()) {
            val line = raw.trim()
            if (line.startsWith("m=")) inAudio = line.startsWith("m=audio")
            else if (inAudio && line in DIRECTIONS) return line.removePrefix("a=")
        }
        return "?"
    }

    private val DIRECTIONS = setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive")

    internal fun beginActive() {
        state = CallUiState.ACTIVE
        ringTimeoutJob?.cancel()
        ringTimeoutJob = null
        startedAtMs = System.currentTimeMillis()
        notificationManager().cancel(CALL_NOTIFICATION_ID)
        listener?.onCallUiState(CallUiState.ACTIVE, otherName)
        listener?.onCallStatusText("در حال مکالمه")
        timerJob = scope.launch { beginActiveLoop() }
        // Only the caller logs the call (see cleanup), so only the caller records it.
        if (isOutgoing) synchronized(pcmLock) {
            localPcm = File(appContext.cacheDir, "call_local_$startedAtMs.pcm").also { localOut = FileOutputStream(it) }
            remotePcm = File(appContext.cacheDir, "call_remote_$startedAtMs.pcm").also { remoteOut = FileOutputStream(it) }
        }
        peerConnection?.receivers?.firstNotNullOfOrNull { it.track() as? AudioTrack }?.addSink(remoteSink)
        reapplyAudioRouteSoon()
    }

    internal fun applyAudioRoute() {
        val am = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        if (Build.VERSION.SDK_INT >= 31) {
            if (speakerOn) {
                am.availableCommunicationDevices
                    .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                    ?.let { am.setCommunicationDevice(it) }
            } else {
                am.clearCommunicationDevice()
            }
        } else {
            @Suppress("DEPRECATION")
            am.isSpeakerphoneOn = speakerOn
        }
        am.isMicrophoneMute = muted
    }

    @Suppress("DEPRECATION")
    private fun resetAudioRoute() {
        val am = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= 31) am.clearCommunicationDevice() else am.isSpeakerphoneOn = false
        am.isMicrophoneMute = false
        am.mode = AudioManager.MODE_NORMAL
    }

    /**
     * Ends the call locally: with [notifyRemote] the other side first gets call:end. The call is
     * logged (POST api/calls) by the caller only, so each call is logged once, with both sides of
     * the recording.
     */
    internal fun cleanup(notifyRemote: Boolean) {
        if (state == CallUiState.IDLE) return
        val target = otherUserId
        if (notifyRemote) target?.let { SocketManager.emitTargeted("call:end", it) }
        ringTimeoutJob?.cancel()
        ringTimeoutJob = null
        timerJob?.cancel()
        timerJob = null
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null
        localAudioTrack?.dispose()
        localAudioTrack = null
        audioSource?.dispose()
        audioSource = null
        val files = synchronized(pcmLock) {
            localOut?.close()
            remoteOut?.close()
            localOut = null
            remoteOut = null
            val f = localPcm to remotePcm
            localPcm = null
            remotePcm = null
            f
        }
        resetAudioRoute()
        pendingCandidates.clear()

        val began = startedAtMs
        val duration = if (began > 0) ((System.currentTimeMillis() - began) / 1000).toInt() else 0
        val status = when {
            began > 0 -> STATUS_COMPLETED
            else -> endStatus ?: STATUS_MISSED
        }
        val logIt = isOutgoing && target != null
        val from = if (began > 0) began else createdAtMs

        otherUserId = null
        otherName = null
        incomingOfferSdp = null
        isOutgoing = false
        endStatus = null
        startedAtMs = 0
        muted = false
        speakerOn = false
        state = CallUiState.IDLE
        listener?.onCallUiState(CallUiState.IDLE, null)
        notificationManager().cancel(CALL_NOTIFICATION_ID)

        if (logIt) {
            scope.launch {
                uploadCallLog(began > 0, files.first, files.second, sampleRate, channels, target!!, from, duration, status)
            }
        } else {
            files.first?.delete()
            files.second?.delete()
        }
    }

    internal suspend fun ringTimeoutBlock() = startOutgoingCallTimeout()

    internal fun isoFormat(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(ms))

    /**
     * Sums two 16-bit little-endian PCM streams (the shorter one padded with silence), clamped,
     * behind a 44-byte WAV header. Null when neither file has any audio.
     */
    internal fun mixPcmToWav(localF: File?, remoteF: File?, sampleRate: Int, channels: Int): ByteArray? {
        val a = localF?.takeIf { it.exists() }?.readBytes() ?: ByteArray(0)
        val b = remoteF?.takeIf { it.exists() }?.readBytes() ?: ByteArray(0)
        if (a.isEmpty() && b.isEmpty()) return null
        val samples = maxOf(a.size, b.size) / 2
        val out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        val dataLen = samples * 2
        out.put("RIFF".toByteArray()).putInt(36 + dataLen).put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
        out.putInt(sampleRate).putInt(sampleRate * channels * 2)
        out.putShort((channels * 2).toShort()).putShort(16)
        out.put("data".toByteArray()).putInt(dataLen)
        for (i in 0 until samples) {
            val sum = pcmSample(a, i) + pcmSample(b, i)
            out.putShort(sum.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
        }
        return out.array()
    }

    private fun pcmSample(buf: ByteArray, i: Int): Int =
        if (2 * i + 1 < buf.size) (buf[2 * i + 1].toInt() shl 8) or (buf[2 * i].toInt() and 0xff) else 0

    internal suspend fun handleOffer(data: JSONObject) {
        val from = data.optString("fromUserId").ifBlank { data.optString("from") }.ifBlank { data.optString("callerId") }
        if (state != CallUiState.IDLE) {
            // مشغول است: تماس دوم رد می‌شود.
            SocketManager.emitTargeted("call:reject", from)
            return
        }
        otherUserId = from
        otherName = data.optString("fromName").ifBlank { data.optString("callerName") }.ifBlank { null }
        incomingOfferSdp = data.optJSONObject("offer")?.optString("sdp")
        isOutgoing = false
        createdAtMs = System.currentTimeMillis()
        state = CallUiState.INCOMING_RINGING
        SocketManager.emitTargeted("call:ringing", from)
        listener?.onCallUiState(state, otherName)
        showIncomingCall()
    }

    internal suspend fun handleAnswer(data: JSONObject) {
        try {
            val sdp = data.getJSONObject("answer").getString("sdp")
            setRemoteDescriptionSuspend(SessionDescription(SessionDescription.Type.ANSWER, sdp))
            drainPendingCandidates()
            beginActive()
        } catch (e: Exception) {
            Log.e(TAG, "خطا در اعمال پاسخ تماس", e)
            cleanup(false)
        }
    }

    internal suspend fun handleRemoteIceCandidate(data: JSONObject) {
        val c = data.optJSONObject("candidate") ?: return
        val candidate = IceCandidate(c.optString("sdpMid"), c.optInt("sdpMLineIndex"), c.optString("candidate"))
        val pc = peerConnection
        if (pc?.remoteDescription == null) pendingCandidates.add(candidate) else pc.addIceCandidate(candidate)
    }

    internal suspend fun handleRinging(data: JSONObject) {
        listener?.onCallStatusText("در حال زنگ خوردن…")
    }

    internal suspend fun handleReject(data: JSONObject) {
        listener?.onCallStatusText("تماس رد شد")
        endStatus = STATUS_REJECTED
        cleanup(false)
    }

    internal suspend fun handleEnd(data: JSONObject) {
        cleanup(false)
    }

    private fun callScreenIntent(context: Context) =
        Intent(context, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun notificationManager() =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A full-screen-intent notification opens the call screen when the app is in the background
     * (where starting an activity is blocked from API 29); in the foreground it is also started
     * directly.
     */
    @Suppress("DEPRECATION")
    private fun showIncomingCall() {
        val intent = callScreenIntent(appContext)
        val pi = PendingIntent.getActivity(
            appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val nm = notificationManager()
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(
                CallManagerApiCompat.newNotificationChannel(CALL_CHANNEL_ID, "تماس‌ها", NotificationManager.IMPORTANCE_HIGH)
            )
            CallManagerApiCompat.newNotificationBuilder(appContext, CALL_CHANNEL_ID)
        } else {
            Notification.Builder(appContext).setPriority(Notification.PRIORITY_HIGH)
        }
        val notification = builder
            .setSmallIcon(R.drawable.ic_call_phone)
            .setContentTitle(otherName ?: "تماس ورودی")
            .setContentText("تماس صوتی ورودی")
            .setCategory(Notification.CATEGORY_CALL)
            .setOngoing(true)
            .setContentIntent(pi)
            .setFullScreenIntent(pi, true)
            .build()
        nm.notify(CALL_NOTIFICATION_ID, notification)
        appContext.startActivity(intent)
    }

    private const val STATUS_COMPLETED = "completed"
    private const val STATUS_MISSED = "missed"
    private const val STATUS_REJECTED = "rejected"
}
