package ir.melmeno.app.network

import android.content.Context
import android.util.Log

import io.socket.client.IO
import io.socket.client.Socket

import ir.melmeno.app.data.TokenStore

/**
 * مدیریت یکپارچهٔ Socket.IO — فقط با توکن معتبر وصل می‌شود.
 * توکن در auth: { token } فرستاده می‌شود.
 */
object SocketManager {
    private const val TAG = "SocketManager"
    private val BASE_URL = Urls.API

    private var socket: Socket? = null
    /** آخرین چت فعالی که join کردیم — برای اتصال مجدد خودکار. */
    private var lastJoinedChatId: String? = null

    fun connect(context: Context): Socket? {
        val appContext = context.applicationContext
        val token = TokenStore(appContext).getToken()
        if (token.isNullOrBlank()) return null
        if (socket != null) return socket

        val options = IO.Options().apply {
            auth = mapOf("token" to token)
            reconnection = true
            transports = arrayOf("websocket", "polling")
        }
        val s = IO.socket(BASE_URL, options)

        s.on(Socket.EVENT_CONNECT) {
            Log.d(TAG, "socket متصل شد")
            s.emit("updateLastSeen")
            // اگر پیش‌تر در اتاق چتی join کرده، بعد از قطع‌وصل دوباره join کن.
            lastJoinedChatId?.let { s.emit("joinChat", it) }
        }
        s.on(Socket.EVENT_DISCONNECT) { Log.d(TAG, "") }
        s.on(Socket.EVENT_CONNECT_ERROR) { err ->
            Log.w(TAG, "خطای اتصال سوکت: ${err.firstOrNull()}")
        }
        s.on("notification") { args ->
            (args.firstOrNull() as? org.json.JSONObject)?.let {
                ir.melmeno.app.ui.widget.Notifier.onSocketNotification(appContext, it)
            }
        }
        ir.melmeno.app.call.CallManager.bind(appContext, s)
        s.connect()
        socket = s
        return socket
    }

    fun get(): Socket? = socket

    /** ورود به اتاق چت؛ در صورت قطع‌وصل بعدی مجدداً برقرار می‌شود. */
    fun joinChat(chatId: String) {
        lastJoinedChatId = chatId
        socket?.emit("joinChat", chatId)
        // این گفتگو به‌عنوان چت فعال به Notifier داده می‌شود
        ir.melmeno.app.ui.widget.Notifier.activeChatId = chatId
    }

    fun leaveChat(chatId: String) {
        if (lastJoinedChatId == chatId) lastJoinedChatId = null
        socket?.emit("leaveChat", chatId)
        if (ir.melmeno.app.ui.widget.Notifier.activeChatId == chatId)
            ir.melmeno.app.ui.widget.Notifier.activeChatId = null
    }

    /**
     * رویداد هدفمند را با targetUserId می‌فرستد؛ extra می‌تواند فیلدهای دیگر را
     * به body اضافه کند.
     */
    fun emitTargeted(event: String, targetUserId: String, extra: ((org.json.JSONObject) -> Unit)? = null) {
        val body = org.json.JSONObject().apply {
            put("targetUserId", targetUserId)
            extra?.invoke(this)
        }
        socket?.emit(event, body)
    }

    fun disconnect() {
        ir.melmeno.app.call.CallManager.unbind()
        socket?.disconnect()
        socket?.off()   // پاکسازی همهٔ لیسنرها
        socket = null
        lastJoinedChatId = null
    }
}
