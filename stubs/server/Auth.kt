// Stand-in for the app's backend (in-memory, for tests and local runs only): tokens, one-time codes, SMS.
package stubserver

import com.google.gson.JsonObject
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/** Bearer tokens: token → user id. The user (and so the role) is read from the store on every request. */
object Tokens {
    private val byToken = ConcurrentHashMap<String, String>()
    private val rnd = SecureRandom()

    fun issue(userId: String): String {
        val b = ByteArray(24).also { rnd.nextBytes(it) }
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b).also { byToken[it] = userId }
    }

    fun user(token: String?): JsonObject? = token?.let { byToken[it] }?.let { Store.get("users", it) }

    fun clear() = byToken.clear()
}

/** The SMS stand-in: records the last text and code per phone (readable by tests), prints it, and appends it to `<tmp>/sms.txt`. */
object Sms {
    val lastCode = ConcurrentHashMap<String, String>()
    val lastText = ConcurrentHashMap<String, String>()

    fun send(phone: String, text: String, code: String? = null) {
        lastText[phone] = text
        code?.let { lastCode[phone] = it }
        val line = "[sms → $phone] $text"
        println(line)
        synchronized(this) { File(Server.dir, "sms.txt").appendText(line + "\n") }
    }

    fun clear() { lastCode.clear(); lastText.clear() }
}

/** Random 5-digit one-time codes per (purpose, phone), valid for 5 minutes; a code works once. */
object Otp {
    private class Entry(val code: String, val expires: Long)
    private val codes = ConcurrentHashMap<String, Entry>()
    private val rnd = SecureRandom()
    private const val TTL_MS = 5 * 60_000L

    fun send(phone: String, purpose: String): String {
        val code = (10000 + rnd.nextInt(90000)).toString()
        codes["$purpose:$phone"] = Entry(code, System.currentTimeMillis() + TTL_MS)
        Sms.send(phone, "کد تأیید شما: $code", code)
        return code
    }

    /** True when [code] is the live code for (purpose, phone); it is then used up. */
    fun consume(phone: String, purpose: String, code: String): Boolean {
        val e = codes["$purpose:$phone"] ?: return false
        if (e.expires < System.currentTimeMillis() || e.code != code.trim()) return false
        codes.remove("$purpose:$phone")
        return true
    }

    fun clear() = codes.clear()
}

object Users {
    const val COL = "users"
    val PHONE = Regex("^09\\d{9}$")

    fun byPhone(phone: String): JsonObject? = Store.find(COL) { it.s("phone") == phone }

    /** The password rule of the app's register form: ≥ 8 characters, an uppercase letter and a digit. */
    fun checkPassword(p: String) {
        if (p.length < 8 || p.none { it.isUpperCase() } || p.none { it.isDigit() })
            fail(400, "رمز عبور باید حداقل ۸ کاراکتر و شامل یک حرف بزرگ و یک عدد باشد")
    }

    /** The login/register answer: `{token,message,user:{id,name,role,nationalId}}` with a new token. */
    fun loginAnswer(u: JsonObject, message: String) = obj(
        "token" to Tokens.issue(u.s("_id")!!),
        "message" to message,
        "user" to obj("id" to u.s("_id"), "name" to u.s("name"), "role" to u.s("role"), "nationalId" to u.s("nationalId")),
    )

    /** A user without secrets, for answers. */
    fun public(u: JsonObject): JsonObject = u.deepCopy().apply { remove("password"); remove("fcmToken") }
}
