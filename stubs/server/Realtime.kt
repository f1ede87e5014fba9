// Stand-in for the app's backend (in-memory, for tests and local runs only): socket.io on the same address.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoWebSocket
import io.socket.socketio.server.SocketIoNamespace
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import org.eclipse.jetty.websocket.api.Session
import org.eclipse.jetty.websocket.api.WebSocketListener
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest
import org.eclipse.jetty.websocket.servlet.WebSocketServlet
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

/**
 * socket.io: the client sends `auth {token}`; the socket joins `user:<id>`. Route code emits through
 * [toUser]/[toRoom] and the named helpers. All socket.io work runs on one thread.
 */
object Realtime {
    private var eio: EngineIoServer? = null
    private var ns: SocketIoNamespace? = null
    private var exec: ExecutorService? = null
    private val online = ConcurrentHashMap<String, Int>()

    fun start(): EngineIoServer {
        val e = EngineIoServer()
        val n = SocketIoServer(e).namespace("/")
        n.on("connection") { args -> onConnect(args[0] as SocketIoSocket) }
        eio = e; ns = n
        exec = Executors.newSingleThreadExecutor { r -> Thread(r, "stubserver-socketio").apply { isDaemon = true } }
        return e
    }

    fun stop() {
        exec?.shutdownNow(); eio?.shutdown()
        exec = null; eio = null; ns = null; online.clear()
    }

    fun run(block: () -> Unit) {
        exec?.execute { try { block() } catch (t: Throwable) { t.printStackTrace() } }
    }

    fun isOnline(userId: String) = (online[userId] ?: 0) > 0

    fun toRoom(room: String, event: String, payload: JsonElement) = run { ns?.broadcast(room, event, toOrg(payload)) }
    fun toUser(userId: String, event: String, payload: JsonElement) = toRoom("user:$userId", event, payload)

    /** `newMessage` (the message object) to the chat room. */
    fun newMessage(chatId: String, message: JsonObject) = toRoom(chatId, "newMessage", message)
    fun messagesRead(chatId: String, readerId: String) = toRoom(chatId, "messagesRead", obj("chatId" to chatId, "readerId" to readerId))
    /** `support-chat:new-message {chatId}` to a user or a room (e.g. "admins"). */
    fun supportChatNewMessage(room: String, chatId: String) = toRoom(room, "support-chat:new-message", obj("chatId" to chatId))
    /** `notification {title,body,type,…extra}` to a user. */
    fun notification(userId: String, title: String, body: String, type: String, extra: Map<String, Any?> = emptyMap()) =
        toUser(userId, "notification", obj("title" to title, "body" to body, "type" to type).also { o -> extra.forEach { (k, v) -> o.add(k, toJson(v)) } })

    private fun onConnect(s: SocketIoSocket) {
        val token = (s.connectData as? org.json.JSONObject)?.optString("token", "")
        val user = Tokens.user(token)
        if (user == null) { s.disconnect(true); return }
        val uid = user.s("_id")!!
        s.joinRoom("user:$uid")
        if (user.s("role") == "admin") s.joinRoom("admins")
        online.merge(uid, 1, Int::plus)
        s.on("joinChat") { a -> (a.firstOrNull() as? String)?.let { s.joinRoom(it) } }
        s.on("leaveChat") { a -> (a.firstOrNull() as? String)?.let { s.leaveRoom(it) } }
        s.on("updateLastSeen") { Store.update(Users.COL, uid, obj("lastSeen" to nowIso())) }
        s.on("disconnect") {
            online.computeIfPresent(uid) { _, n -> if (n > 1) n - 1 else null }
            Store.update(Users.COL, uid, obj("lastSeen" to nowIso()))
        }
        // call:* {targetUserId,…} → user:<targetUserId>, with fromUserId and fromName added.
        s.registerAllEventListener { event, args ->
            if (!event.startsWith("call:")) return@registerAllEventListener
            val body = fromOrg(args.firstOrNull()) as? JsonObject ?: return@registerAllEventListener
            val target = body.s("targetUserId") ?: return@registerAllEventListener
            body.addProperty("fromUserId", uid)
            body.addProperty("fromName", Store.get(Users.COL, uid)?.s("name") ?: user.s("name"))
            ns?.broadcast("user:$target", event, toOrg(body))
        }
    }

    /** engine.io at /socket.io/: websocket upgrades through [Endpoint], long-polling through [Polling]. */
    class Servlet : WebSocketServlet() {
        override fun configure(factory: WebSocketServletFactory) {
            factory.policy.maxTextMessageSize = 64 * 1024 * 1024
            factory.policy.maxBinaryMessageSize = 64 * 1024 * 1024
            factory.policy.idleTimeout = 120_000
            factory.setCreator { req, _ -> Endpoint(req) }
        }

        override fun doGet(req: HttpServletRequest, resp: HttpServletResponse) = Polling.handle(eio!!, req, resp)
        override fun doPost(req: HttpServletRequest, resp: HttpServletResponse) = Polling.handle(eio!!, req, resp)
        override fun doOptions(req: HttpServletRequest, resp: HttpServletResponse) = Polling.handle(eio!!, req, resp)
    }

    /** Wraps a Jetty websocket as engine.io-server's [EngineIoWebSocket]. */
    class Endpoint(req: ServletUpgradeRequest) : EngineIoWebSocket(), WebSocketListener {
        private val query: Map<String, String> = req.parameterMap.mapValues { it.value.firstOrNull().orEmpty() }
        private val headers: Map<String, List<String>> = req.headers
        @Volatile private var session: Session? = null

        override fun getQuery() = query
        override fun getConnectionHeaders() = headers

        @Synchronized override fun write(message: String) { session?.remote?.sendString(message) }
        @Synchronized override fun write(message: ByteArray) { session?.remote?.sendBytes(ByteBuffer.wrap(message)) }
        override fun close() { session?.close() }

        override fun onWebSocketConnect(s: Session) { session = s; run { eio?.handleWebSocket(this) } }
        override fun onWebSocketText(message: String) { run { emit("message", message) } }
        override fun onWebSocketBinary(payload: ByteArray, offset: Int, len: Int) {
            val bytes = payload.copyOfRange(offset, offset + len)
            run { emit("message", bytes) }
        }
        override fun onWebSocketClose(statusCode: Int, reason: String?) { run { emit("close") } }
        override fun onWebSocketError(cause: Throwable) { run { emit("error", "write error", cause.message) } }
    }
}
