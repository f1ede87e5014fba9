package stubserver

import com.google.gson.JsonObject
import io.socket.client.IO
import io.socket.client.Socket
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The stand-in backend on its own: login, 401, registration by one-time code, socket.io call relay. */
class ServerTest {
    companion object {
        private lateinit var base: String
        @BeforeClass @JvmStatic fun up() { base = "http://127.0.0.1:${Server.start()}/" }
        @AfterClass @JvmStatic fun down() = Server.stop()
    }

    private val http = OkHttpClient()

    @Before fun reset() = Server.reset()

    private fun call(method: String, path: String, body: JsonObject? = null, token: String? = null): Pair<Int, JsonObject> {
        val rb = body?.let { gson.toJson(it).toRequestBody("application/json".toMediaType()) }
        val req = Request.Builder().url(base + path).method(method, rb)
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        http.newCall(req).execute().use { r -> return r.code to (parseJson(r.body!!.string())?.asJsonObject ?: JsonObject()) }
    }

    private fun login(phone: String, password: String = "Passw0rd1") =
        call("POST", "api/auth/login", obj("phone" to phone, "password" to password))

    @Test fun loginAndTokens() {
        val (code, res) = login("09120000003")
        assertEquals(200, code)
        assertEquals("admin", res.getAsJsonObject("user").s("role"))
        assertEquals(401, login("09120000003", "wrong").first)
        assertEquals(401, call("GET", "api/hero/admin", token = "bad").first)
        assertEquals(403, call("GET", "api/hero/admin", token = login("09120000001").second.s("token")).first)
        assertEquals(200, call("PUT", "api/hero", obj("titleLine1" to "تازه"), res.s("token")).first)
        assertEquals("تازه", call("GET", "api/hero").second.s("titleLine1"))
        assertTrue(call("GET", "api/nope", token = res.s("token")).second.s("message")!!.isNotBlank())
    }

    @Test fun registerThroughOtp() {
        val phone = "09121234567"
        assertEquals(200, call("POST", "api/auth/register/request-otp", obj("phone" to phone)).first)
        assertEquals(400, call("POST", "api/auth/register/verify-otp", obj("phone" to phone, "code" to "0")).first)
        val (c1, v) = call("POST", "api/auth/register/verify-otp", obj("phone" to phone, "code" to Sms.lastCode[phone]))
        assertEquals(200, c1)
        val form = obj("verifiedToken" to v.s("verifiedToken"), "firstName" to "نیما", "lastName" to "صادقی",
            "nationalId" to "0011223344", "password" to "weak", "grade" to "دهم", "field" to "ریاضی",
            "gender" to "مرد", "acceptedTerms" to true)
        assertEquals(400, call("POST", "api/auth/register/complete", form).first)
        form.addProperty("password", "Strong123")
        val (c2, res) = call("POST", "api/auth/register/complete", form)
        assertEquals(200, c2)
        assertEquals("student", res.getAsJsonObject("user").s("role"))
        assertEquals(200, login(phone, "Strong123").first)
    }

    @Test fun relaysCallOffer() {
        val student = login("09120000001").second
        val advisor = login("09120000002").second
        fun connect(token: String?, vararg ways: String) = IO.socket(base, IO.Options().apply {
            auth = mapOf("token" to token); transports = arrayOf(*ways)
        })
        // The advisor listens over long-polling, the student sends over a websocket.
        val a = connect(advisor.s("token"), "polling"); val s = connect(student.s("token"), "websocket", "polling")
        val connected = CountDownLatch(2); val got = CountDownLatch(1)
        var offer: org.json.JSONObject? = null
        a.on("call:offer") { args -> offer = args[0] as org.json.JSONObject; got.countDown() }
        listOf(a, s).forEach { it.on(Socket.EVENT_CONNECT) { connected.countDown() }; it.connect() }
        try {
            assertTrue(connected.await(10, TimeUnit.SECONDS))
            val advisorId = advisor.getAsJsonObject("user").s("id")!!
            s.emit("call:offer", org.json.JSONObject().put("targetUserId", advisorId)
                .put("offer", org.json.JSONObject().put("type", "offer").put("sdp", "v=0")))
            assertTrue(got.await(10, TimeUnit.SECONDS))
            assertEquals(student.getAsJsonObject("user").s("id"), offer!!.getString("fromUserId"))
            assertEquals("سارا محمدی", offer!!.getString("fromName"))
            assertEquals("v=0", offer!!.getJSONObject("offer").getString("sdp"))
        } finally { a.close(); s.close() }
    }
}
