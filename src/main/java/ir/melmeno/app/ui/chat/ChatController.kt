/*
 * Runs one chat screen: bind() fills the message list from a chat object and joins its socket
 * room. Socket events are posted onto the main thread and rendered by addBubble. Every send path
 * builds a JSON body, often with a base64 data URI, and goes through post(). The server's saved
 * message then comes back through onIncoming, and the rendered id set drops its socket echo.
 * Recording state lives in recorder, recFile and recStart, and while it is set the attach and mic
 * buttons act as cancel and send. destroy() must be called to detach the socket listeners and
 * unregister the result launchers.
 */
package ir.melmeno.app.ui.chat

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.socket.emitter.Emitter
import ir.melmeno.app.R
import ir.melmeno.app.call.CallManagerApiCompat
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.admin.crud.AdminSpecs
import ir.melmeno.app.ui.widget.toast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * موتورِ پیام‌رسانی یک گفت‌وگو.
 *
 *  ● ارسال: متن، عکس (data:image)، فایل PDF/ویدیو، پیام صوتی (MediaRecorder → m4a → data:audio/mp4)
 *  ● رندرِ حباب‌های همهٔ انواع پیام + ✓/✓✓ (خوانده‌شده از سوکت messagesRead)
 *  ● لحظه‌ای: newMessage به‌صورت Socket.IO
 *  ● پخشِ یادداشتِ صوتی (MediaPlayer + کشِ فایل)
 *  ● رکورد: MediaRecorder → فایلِ .m4a → Base64 → POST /api/chat/send-voice
 *
 * ثبتِ callbackها برای هر نمونه با کلیدِ جدا (key).
 */
class ChatController(
    private val activity: ComponentActivity,
    private val scope: CoroutineScope,
    root: View
) {
    private val ctx: ComponentActivity get() = activity

    /**
     * Socket listeners run off the main thread, so every view change they cause is posted here;
     * the recording ticker runs on it too, and destroy() clears its queue.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Read once at construction; it decides which bubbles count as mine and which read receipts
     * are ignored.
     */
    private val myId = TokenStore(activity).userId

    /**
     * The not-null assertions make construction throw at once if the layout passed as root lacks
     * any of these views.
     */
    private val scroll: ScrollView = root.findViewById<ScrollView>(R.id.messagesScroll)!!
    private val container: LinearLayout = root.findViewById<LinearLayout>(R.id.messagesContainer)!!
    private val emptyText: TextView = root.findViewById<TextView>(R.id.chatEmptyText)!!
    private val input: EditText = root.findViewById<EditText>(R.id.messageInput)!!
    private val sendButton: View = root.findViewById<View>(R.id.sendButton)!!
    private val attachButton: ImageView = root.findViewById<ImageView>(R.id.attachButton)!!
    private val micButton: ImageView = root.findViewById<ImageView>(R.id.micButton)!!
    private val avatarText: TextView = root.findViewById<TextView>(R.id.chatAvatarText)!!
    private val avatarImage: ImageView = root.findViewById<ImageView>(R.id.chatAvatarImage)!!

    /**
     * Stays null until bind() receives a non-blank _id, and every send path and markSeen return
     * early while it is null.
     */
    var chatId: String? = null
        private set
    /**
     * Holds the _ids already drawn, so the same message arriving by list, socket and post reply
     * shows once; bind() clears it along with the views.
     */
    private val rendered = HashSet<String>()
    /**
     * Tick views of my own bubbles, kept so a messagesRead event can switch all of them to the
     * read state at once.
     */
    private val myTicks = ArrayList<TextView>()

    // ── ثبت‌ها (هر مالک کلید خودش) ──
    private val key = "chat-${System.identityHashCode(this)}"
    /**
     * Each instance builds its launcher keys from its identity hash, so two controllers in one
     * activity register separate keys in the shared registry.
     */
    private val pickImage = activity.activityResultRegistry.register("$key-img",
        ActivityResultContracts.GetContent()) { uri -> if (uri != null) sendImage(uri) }
    private val pickDoc = activity.activityResultRegistry.register("$key-doc",
        ActivityResultContracts.OpenDocument()) { uri -> if (uri != null) sendFile(uri) }
    private val micPermission = activity.activityResultRegistry.register("$key-mic",
        ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) startRecording()
        else ctx.toast("برای پیام صوتی، اجازه\u200cی میکروفون لازمه")
    }

    // ── سوکت ──
    private val newMessageListener = Emitter.Listener { args ->
        val data = args.getOrNull(0) as? JSONObject ?: return@Listener
        // The payload is re-parsed from org.json into a Gson object so onIncoming and addBubble
        // can use the str/obj helpers; unparsable events are dropped silently.
        val msg = try {
            JsonParser.parseString(data.toString()).asJsonObject
        } catch (_: Exception) {
            return@Listener
        }
        main.post { onIncoming(msg) }
    }
    private val readListener = Emitter.Listener { args ->
        val d = args.getOrNull(0) as? JSONObject ?: return@Listener
        // Only a read event for the currently bound chat whose reader is someone else updates my
        // ticks; my own reads leave them unchanged.
        if (d.optString("chatId") == chatId && d.optString("readerId") != myId)
            main.post { markAllMineRead() }
    }

    // ── پخش و رکورد ──
    private var player: MediaPlayer? = null
    /**
     * The play button of the voice note now playing; togglePlay compares against it to turn a
     * second tap into stop, and stopPlayer resets its label.
     */
    private var playingBtn: TextView? = null
    private var recorder: MediaRecorder? = null
    private var recFile: File? = null
    /**
     * Wall-clock start of the current recording in milliseconds, used both by the hint ticker and
     * for the duration that is sent.
     */
    private var recStart = 0L
    /**
     * The input hint before recording began, put back by endRecordingUi.
     */
    private var savedHint: CharSequence? = null

    init {
        sendButton.setOnClickListener { sendText() }
        // While a recorder exists, attach means cancel and mic means stop and send; otherwise they
        // open the attachment picker and start recording.
        attachButton.setOnClickListener { if (recorder != null) cancelRecording() else chooseAttachment() }
        micButton.setOnClickListener { if (recorder != null) stopRecordingAndSend() else askMicAndRecord() }
        // If SocketManager.get() returns null no listeners are added, and the chat then only
        // updates from its own sends.
        SocketManager.get()?.on("newMessage", newMessageListener)
        SocketManager.get()?.on("messagesRead", readListener)
    }

    /** نمایشِ یک گفت‌وگو: طرفیتِ مکالمه + همهٔ پیام‌های کاربر از درون شیءِ chats. */
    fun bind(chat: JsonObject, other: JsonObject) {
        val newId = chat.str("_id")
        // Leaves the previous room only when switching to a different chat, so rebinding the same
        // chat keeps the room.
        chatId?.takeIf { it != newId }?.let { SocketManager.leaveChat(it) }
        // A blank _id is stored as null, which disables sending and seen reports for this chat.
        chatId = newId.ifBlank { null }
        showOther(other)

        // همهٔ پیام‌ها از درون شیءِ chat
        container.removeAllViews(); rendered.clear(); myTicks.clear()
        chat.arr("messages").forEach { e -> if (e.isJsonObject) addBubble(e.asJsonObject) }
        scroll.visibility = View.VISIBLE; emptyText.visibility = View.GONE
        scrollDown()
        chatId?.let { SocketManager.joinChat(it) }
    }

    private fun showOther(other: JsonObject) {
        val name = other.str("name")
        // Shows the first character of the name, or "؟" when the name is blank.
        avatarText.text = name.take(1).ifBlank { "؟" }
        val photo = Urls.abs(other.str("profilePhoto").ifBlank { null })
        if (photo != null) {
            avatarImage.visibility = View.VISIBLE
            Glide.with(activity).load(photo).circleCrop().into(avatarImage)
        } else avatarImage.visibility = View.GONE
    }

    private fun onIncoming(msg: JsonObject) {
        // Unhides the list in case this is the first message of an empty chat.
        scroll.visibility = View.VISIBLE; emptyText.visibility = View.GONE
        addBubble(msg)
        scrollDown()
        // Only other people's messages trigger a seen report, so echoes of my own sends do not.
        if (msg.str("sender") != myId) markSeen()
    }

    /** اعلامِ دیده‌شدنِ پیام‌های این گفت‌وگو به سرور. */
    fun markSeen() {
        val id = chatId ?: return
        // Fire-and-forget; the response is not checked.
        scope.launch { Api.post(ctx, "api/chat/seen", json("chatId" to id)) }
    }

    private fun markAllMineRead() { myTicks.forEach { setTick(it, true) } }

    /**
     * Posted so the scroll runs after the newly added row has been laid out; scrolling at once
     * would stop short of it.
     */
    private fun scrollDown() { scroll.post { scroll.fullScroll(View.FOCUS_DOWN) } }

    // ─────────────────────────────────────────────────────────────
    //  رندرِ حباب
    // ─────────────────────────────────────────────────────────────

    private fun addBubble(m: JsonObject) {
        val id = m.str("_id")
        // HashSet.add returns false for a known id; for example the post() reply and the
        // newMessage event for the same _id yield one bubble. Messages with a blank _id are never
        // recorded and always render.
        if (id.isNotBlank() && !rendered.add(id)) return      // جلوی تکرارِ پیام (سوکت/لیست)
        // The sender may be a bare id string or a populated object with _id, and either form
        // matches.
        val mine = m.str("sender") == myId || m.obj("sender").str("_id") == myId

        val row = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10); gravity = if (mine) Gravity.END else Gravity.START }
        }
        val bubble = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(if (mine) R.drawable.bg_bubble_mine else R.drawable.bg_bubble_theirs)
            setPadding(dp(12), dp(9), dp(12), dp(7))
        }
        val textColor = ContextCompat.getColor(ctx, if (mine) R.color.white else R.color.colorTextPrimary)

        // Unknown or missing types fall back to a plain text bubble showing content.
        when (m.str("type")) {
            "image" -> bubble.addView(imageView(m))
            "call" -> bubble.addView(textView(callText(m), textColor))
            "voice" -> bubble.addView(voiceView(m, textColor))
            "file", "video" -> bubble.addView(fileView(m, textColor))
            else -> bubble.addView(textView(m.str("content"), textColor))
        }

        val foot = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        foot.addView(TextView(ctx).apply {
            text = timeOf(m.str("createdAt"))
            textSize = 10f
            setTextColor(if (mine) 0xCCFFFFFF.toInt() else ContextCompat.getColor(ctx, R.color.colorTextMuted))
        })
        if (mine) {
            val tick = TextView(ctx).apply {
                textSize = 11f; setTypeface(typeface, Typeface.BOLD); setPadding(dp(5), 0, dp(5), 0)
            }
            // Any non-blank readAt starts the bubble with the double tick; otherwise it shows the
            // single tick until a read event arrives.
            setTick(tick, !m.str("readAt").isNullOrBlank())
            myTicks += tick
            foot.addView(tick)
        }
        bubble.addView(foot)
        row.addView(bubble)
        container.addView(row)
    }

    private fun setTick(t: TextView, read: Boolean) {
        t.text = if (read) "✓✓" else "✓"
        t.setTextColor(if (read) 0xFF22D3EE.toInt() else 0xB3FFFFFF.toInt())
    }

    private fun textView(s: String?, color: Int) = TextView(ctx).apply {
        text = s; textSize = 13.5f; setTextColor(color); maxWidth = dp(260)
    }

    private fun callText(m: JsonObject): String {
        val dur = m.int("callDuration")
        val status = m.str("callStatus")
        // A missed call ignores the duration; otherwise a callDuration of 75 adds " · 1:15", and 0
        // adds nothing.
        return if (status == "missed") "📞 تماسِ بی\u200cپاسخ"
        else "📞 تماس" + (if (dur > 0) " · ${fmtDur(dur)}" else "")
    }

    private fun imageView(m: JsonObject): View {
        // Inline imageData is preferred; imageUrl is used only when imageData is blank.
        val src = m.str("imageData").ifBlank { null } ?: Urls.abs(m.str("imageUrl").ifBlank { null })
        return ImageView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(dp(210), dp(210))
            scaleType = ImageView.ScaleType.CENTER_CROP
            if (src != null) Glide.with(activity).load(src).into(this)
            // Tapping opens the full-size dialog only when some source exists.
            setOnClickListener { if (src != null) showImage(src) }
        }
    }

    private fun showImage(src: String) {
        val iv = ImageView(ctx).apply {
            adjustViewBounds = true; setPadding(dp(8), dp(8), dp(8), dp(8))
        }
        Glide.with(activity).load(src).into(iv)
        AlertDialog.Builder(ctx, R.style.Theme_Quantum_Dialog).setView(iv)
            .setPositiveButton("بستن", null).show()
    }

    private fun fileView(m: JsonObject, color: Int): View {
        val isVideo = m.str("type") == "video"
        val name = m.str("fileName").ifBlank { if (isVideo) "ویدیو" else "فایل PDF" }
        // A fileSize of 0 or missing drops the size line and the tap hint from the label.
        val size = m.int("fileSize")
        return TextView(ctx).apply {
            text = (if (isVideo) "🎬 " else "📄 ") + name +
                (if (size > 0) "\n${fmtSize(size.toLong())} · برای باز کردن بزنید" else "")
            textSize = 13f; setTextColor(color); maxWidth = dp(250)
            setOnClickListener {
                val fr = m.str("fileUrl").ifBlank { null }
                val id = chatId
                if (fr == null || id == null) return@setOnClickListener
                // The media path is built from the bound chat and the URL-encoded fileUrl, so the
                // tap does nothing while the message lacks fileUrl or no chat is bound.
                val path = "api/chat/media/$id/${Uri.encode(fr)}"
                AdminSpecs.downloadAndOpen(ctx, path, name.ifBlank { fr })
            }
        }
    }

    // ── پیام صوتی: پخش ──

    private fun voiceView(m: JsonObject, color: Int): View {
        val row = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        }
        val playBtn = TextView(ctx).apply {
            text = "▶"; textSize = 18f; setTextColor(color); setPadding(dp(4), 0, dp(10), 0)
        }
        row.addView(playBtn)
        val dur = m.int("audioDuration")
        row.addView(TextView(ctx).apply {
            text = "🎤 پیام صوتی" + (if (dur > 0) " · ${fmtDur(dur)}" else "")
            textSize = 13f; setTextColor(color)
        })
        val audio = m.str("audioData")
        // کلیدِ کش: _id؛ اگر نبود، هشِ خودِ داده
        val cacheId = m.str("_id").ifBlank { audio.hashCode().toString() }
        // The cache key is the message _id, or the hash of the audio string when _id is blank;
        // since dataUriToFile keeps existing files, replaying a note reuses its decoded file.
        row.setOnClickListener { togglePlay(cacheId, audio, playBtn) }
        return row
    }

    private fun togglePlay(id: String, data: String, btn: TextView) {
        // Tapping the note that is playing stops it; tapping any other note stops the current one
        // and starts the new one.
        if (playingBtn === btn && player?.isPlaying == true) { stopPlayer(); return }
        stopPlayer()
        scope.launch {
            val file = withContext(Dispatchers.IO) { dataUriToFile(data, "voice_$id") }
            if (file == null) { ctx.toast("پخشِ این پیام ممکن نشد"); return@launch }
            try {
                // Stopped again after the suspension, because another tap may have started a
                // player while this file was decoding.
                stopPlayer()
                MediaPlayer().also { player = it }.apply {
                    setDataSource(file.absolutePath)
                    setOnCompletionListener { stopPlayer() }
                    prepare(); start()
                }
                // The button turns to pause only after prepare and start succeed.
                playingBtn = btn; btn.text = "⏸"
            } catch (_: Exception) { stopPlayer(); ctx.toast("پخشِ این پیام ممکن نشد") }
        }
    }

    private fun stopPlayer() {
        // stop() can throw when the player never reached a started state, so it is guarded, and
        // release runs either way.
        try { player?.stop() } catch (_: Exception) {}
        player?.release(); player = null
        playingBtn?.text = "▶"; playingBtn = null
    }

    /** data:<mime>;base64,<...> → فایلِ کش (فقط یک بار نوشته می‌شود) */
    private fun dataUriToFile(data: String, nameNoExt: String): File? {
        return try {
            val comma = data.indexOf(',')
            if (!data.startsWith("data:") || comma < 0) return null
            // The MIME runs from after "data:" to the first ';' before the comma, or to the comma;
            // "data:audio/webm;base64,..." gives "audio/webm" and extension webm, and unknown
            // types get m4a.
            val mime = data.substring(5, data.indexOf(';').let { if (it < 0 || it >= comma) comma else it })
            val ext = when {
                mime.contains("webm") -> "webm"
                mime.contains("ogg") -> "ogg"
                mime.contains("mpeg") -> "mp3"
                mime.contains("wav") -> "wav"
                else -> "m4a"
            }
            val dir = File(ctx.cacheDir, "chat-voice").apply { mkdirs() }
            val out = File(dir, "$nameNoExt.$ext")
            // An existing cache file is reused without decoding, so each name is written once.
            if (!out.exists()) {
                val bytes = Base64.decode(data.substring(comma + 1), Base64.DEFAULT)
                out.writeBytes(bytes)
            }
            out
        } catch (_: Exception) { null }
    }

    // ─────────────────────────────────────────────────────────────
    //  ارسال
    // ─────────────────────────────────────────────────────────────

    private fun sendText() {
        val text = input.text.toString().trim()
        val id = chatId
        if (text.isEmpty() || id == null) return
        // The input is cleared before the request, and the failure callback puts the original text
        // back.
        input.setText("")
        post("api/chat/send", json("content" to text, "chatId" to id)) { input.setText(text) }
    }

    private fun post(url: String, body: JsonObject, onFail: (() -> Unit)? = null) {
        scope.launch {
            val res = Api.post(ctx, url, body)
            // On failure the server's message is shown, or a generic one, and onFail runs; on
            // success the saved message in data is rendered through onIncoming.
            if (!res.ok) { ctx.toast(res.message ?: "ارسال نشد"); onFail?.invoke(); return@launch }
            // پیامِ ذخیره‌شده؛ جلوی تکرار با addBubble گرفته می‌شود
            res.obj.obj("data")?.let { onIncoming(it) }
        }
    }

    private fun chooseAttachment() {
        if (chatId == null) return
        AlertDialog.Builder(ctx, R.style.Theme_Quantum_Dialog)
            .setTitle("ارسالِ فایل")
            .setItems(arrayOf("🖼 عکس", "📄 فایل PDF", "🎬 ویدیو")) { _, which ->
                when (which) {
                    // The first item picks an image, the second a PDF, and any other index a
                    // video; PDFs and videos both go through the document picker and sendFile.
                    0 -> pickImage.launch("image/*")
                    1 -> pickDoc.launch(arrayOf("application/pdf"))
                    else -> pickDoc.launch(arrayOf("video/*"))
                }
            }.show()
    }

    private fun sendImage(uri: Uri) {
        val id = chatId ?: return
        ctx.toast("در حال ارسالِ عکس…")
        scope.launch {
            val data = imageDataUri(ctx, uri)
            if (data == null) { ctx.toast("خواندنِ عکس ممکن نشد"); return@launch }
            post("api/chat/send-image", json("imageData" to data, "chatId" to id))
        }
    }

    private fun sendFile(uri: Uri) {
        val id = chatId ?: return
        // An unknown MIME type is sent as application/octet-stream and falls under the larger
        // limit.
        val mime = ctx.contentResolver.getType(uri) ?: "application/octet-stream"
        val isPdf = mime == "application/pdf"
        // 15 shl 20 is 15,728,640 bytes for PDFs; any other type gets 25 shl 20, which is
        // 26,214,400 bytes.
        val limit = if (isPdf) 15L shl 20 else 25L shl 20
        // size stays -1 when the provider reports no size, and then the limit check lets the file
        // through.
        var name = "file"; var size = -1L
        ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (ni >= 0) name = c.getString(ni) ?: name
                val si = c.getColumnIndex(OpenableColumns.SIZE)
                if (si >= 0 && !c.isNull(si)) size = c.getLong(si)
            }
        }
        if (size > limit) {
            ctx.toast(if (isPdf) "حجم PDF حداکثر ۱۵ مگابایته" else "حجم ویدیو حداکثر ۲۵ مگابایته")
            return
        }
        ctx.toast("در حال ارسالِ فایل…")
        scope.launch {
            val data = withContext(Dispatchers.IO) {
                try {
                    // The whole file is read into memory and encoded without line breaks into a
                    // data URI carrying its own MIME type.
                    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                        ?: return@withContext null
                    "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
                } catch (_: Exception) { null }
            }
            if (data == null) { ctx.toast("خواندنِ فایل ممکن نشد"); return@launch }
            post("api/chat/send-file", json("fileData" to data, "fileName" to name, "chatId" to id))
        }
    }

    // ── ضبطِ یادداشتِ صوتی (MediaRecorder AAC → m4a → data:audio/mp4) ──

    private fun askMicAndRecord() {
        if (chatId == null) return
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED) startRecording()
        else micPermission.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun startRecording() {
        // Playback stops first so a playing note does not continue while recording.
        stopPlayer()
        val dir = File(ctx.cacheDir, "chat-voice").apply { mkdirs() }
        // The timestamp in the name keeps each recording in its own file inside the voice cache
        // folder.
        val file = File(dir, "rec_${System.currentTimeMillis()}.m4a")
        try {
            recorder = startVoiceRecorder(ctx, file)
            recFile = file; recStart = System.currentTimeMillis()
        } catch (_: Exception) {
            ctx.toast("ضبطِ صدا شروع نشد"); file.delete(); return
        }
        savedHint = input.hint
        // The text input is disabled while recording, and its hint becomes the recording timer.
        input.isEnabled = false
        micButton.setColorFilter(0xFFEF4444.toInt())
        attachButton.setImageResource(R.drawable.ic_close)
        // Starts the ticker, which keeps reposting itself until recorder is cleared.
        main.post(recTick)
    }

    private val recTick = object : Runnable {
        override fun run() {
            if (recorder == null) return
            // Elapsed whole seconds; 125,000 ms gives 125, shown as "2:05".
            val s = ((System.currentTimeMillis() - recStart) / 1000).toInt()
            input.hint = "🔴 در حال ضبط… ${fmtDur(s)}  (میکروفون = ارسال، ✕ = لغو)"
            if (s >= 300) { stopRecordingAndSend(); return }     // سقفِ ۵ دقیقه
            // Repeats every 500 ms so the shown second never lags by more than half a second.
            main.postDelayed(this, 500)
        }
    }

    private fun endRecordingUi() {
        input.isEnabled = true
        input.hint = savedHint
        micButton.clearColorFilter()
        attachButton.setImageResource(R.drawable.ic_attach)
    }

    private fun releaseRecorder(): Boolean {
        val r = recorder ?: return false
        // recorder is cleared before stopping, so the ticker stops and the buttons return to
        // normal even if stop() throws.
        recorder = null
        // stop() throws when nothing usable was recorded; the recorder is still released and false
        // tells the caller to discard the file.
        return try { r.stop(); r.release(); true } catch (_: Exception) { r.release(); false }
    }

    private fun cancelRecording() {
        releaseRecorder()
        recFile?.delete(); recFile = null
        endRecordingUi()
    }

    private fun stopRecordingAndSend() {
        // Measured before release, so the sent duration covers only the time spent recording.
        val secs = ((System.currentTimeMillis() - recStart) / 1000).toInt()
        val ok = releaseRecorder()
        endRecordingUi()
        val file = recFile; recFile = null
        val id = chatId
        // A failed stop, a missing file or chat, or under one second of audio discards the file;
        // only the too-short case shows a message.
        if (!ok || file == null || id == null || secs < 1) {
            file?.delete()
            if (secs < 1) ctx.toast("پیامِ صوتی خیلی کوتاه بود")
            return
        }
        scope.launch {
            val data = withContext(Dispatchers.IO) {
                try {
                    "data:audio/mp4;base64," + Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                } catch (_: Exception) {
                    null
                } finally {
                    // The temporary recording is deleted whether encoding succeeded or not.
                    file.delete()
                }
            }
            if (data == null) { ctx.toast("ارسالِ صدا ممکن نشد"); return@launch }
            // audioDuration is sent in whole seconds and shown by voiceView through fmtDur.
            post("api/chat/send-voice", json("audioData" to data, "audioDuration" to secs, "chatId" to id))
        }
    }

    // ── زمان/اندازه/ابزار ──

    private fun timeOf(iso: String?): String = try {
        // Only the first 19 characters are parsed as UTC, which drops fractional seconds and any
        // zone suffix; a null, empty or bad value gives an empty label.
        val ms = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(iso?.take(19) ?: "")!!
        SimpleDateFormat("HH:mm", Locale.US).apply {
            // The time is shown as HH:mm in the Asia/Tehran zone, whatever the device's zone.
            timeZone = TimeZone.getTimeZone("Asia/Tehran")
        }.format(ms)
    } catch (_: Exception) { "" }

    /**
     * Formats seconds as m:ss, for example 75 gives "1:15" and 600 gives "10:00".
     */
    private fun fmtDur(s: Int) = "%d:%02d".format(Locale.US, s / 60, s % 60)

    /**
     * At 1,048,576 bytes or more it shows megabytes with one decimal, such as 1,572,864 giving
     * "1.5"; below that it shows whole kilobytes, so 5,000 gives "4".
     */
    private fun fmtSize(b: Long) = if (b >= 1 shl 20)
        "%.1f مگابایت".format(Locale.US, b / 1_048_576.0) else "${b / 1024} کیلوبایت"

    /**
     * Converts dp to pixels with the screen density and truncates, so 10 dp at density 2.75 gives
     * 27 px.
     */
    private fun dp(v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

    /**
     * Detaches both listeners and leaves the room first so no event reaches this instance after
     * teardown; it then stops recording and playback, drops queued main-thread work and
     * unregisters the three launchers.
     */
    fun destroy() {
        SocketManager.get()?.off("newMessage", newMessageListener)
        SocketManager.get()?.off("messagesRead", readListener)
        chatId?.let { SocketManager.leaveChat(it) }
        if (recorder != null) cancelRecording()
        stopPlayer()
        main.removeCallbacksAndMessages(null)
        pickImage.unregister(); pickDoc.unregister(); micPermission.unregister()
    }
}

// فرمت عددی آخرین‌دیدگی برای نمایش
fun formatLastSeen(c: Context, lastSeen: String?): String {
    // A null lastSeen, an unparsable one, or one a day or more old shows the default status
    // string.
    if (lastSeen == null) return c.getString(R.string.chat_default_status)
    return try {
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val d = fmt.parse(lastSeen.take(19)) ?: return c.getString(R.string.chat_default_status)
        // Under a minute, including a future time that gives a negative diff, reads as online;
        // 150,000 ms gives 2 minutes and 7,200,000 ms gives 2 hours, rounded down.
        val diff = System.currentTimeMillis() - d.time
        when {
            diff < 60_000L -> "آنلاین"
            diff < 3_600_000L -> "${diff / 60_000} دقیقه پیش"
            diff < 86_400_000L -> "${diff / 3_600_000} ساعت پیش"
            else -> c.getString(R.string.chat_default_status)
        }
    } catch (_: Exception) { c.getString(R.string.chat_default_status) }
}

/** The picked image, scaled to at most 1600px and re-encoded as JPEG, as a data URI; null if unreadable. */
suspend fun imageDataUri(ctx: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    try {
        // The first pass reads only the dimensions; no bitmap memory is allocated.
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opt) }
        var scale = 1
        // The sample size doubles until the longer side fits 1,600 px, so 4,000 px gives 4 and a
        // 1,000 px result; failed bounds leave -1 and a scale of 1.
        while (maxOf(opt.outWidth, opt.outHeight) / scale > 1600) scale *= 2
        val bmp = ctx.contentResolver.openInputStream(uri)?.use {
            val o = BitmapFactory.Options().apply { inSampleSize = scale }
            BitmapFactory.decodeStream(it, null, o)
        } ?: return@withContext null
        val out = java.io.ByteArrayOutputStream()
        // Every image is re-encoded as JPEG at quality 85, whatever its original format.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out)
        "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    } catch (_: Exception) { null }
}

/** A started microphone recorder writing AAC in MPEG-4 (.m4a) to [file]; throws if it cannot start. */
fun startVoiceRecorder(ctx: Context, file: File): MediaRecorder =
    // API 31 and above use the context constructor (through CallManagerApiCompat). Older
    // releases only have the deprecated no-argument one.
    (if (Build.VERSION.SDK_INT >= 31) CallManagerApiCompat.newMediaRecorder(ctx) else @Suppress("DEPRECATION") MediaRecorder()).apply {
        // MediaRecorder needs this order: source, then format, then encoder and its settings, then
        // output, prepare and start. On any failure it releases the recorder and rethrows, so
        // startRecording's catch deletes the empty file.
        try {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioSamplingRate(44100)
            setAudioEncodingBitRate(64000)
            setOutputFile(file.absolutePath)
            prepare(); start()
        } catch (e: Exception) { release(); throw e }
    }
