// Stand-in for the app's backend (in-memory, for tests and local runs only): routes and calls.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** An error answer: the app shows `{"message": …}` and checks a few status codes (401/403/404/409). */
class ApiError(val status: Int, override val message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

/** Raw bytes as the answer (downloads). */
class Raw(val bytes: ByteArray, val mime: String, val name: String? = null)

/** An empty 204 answer. */
object NoContent

/** A handler returns a JsonElement, a Kotlin value (turned into JSON), [Raw], [NoContent], or throws [ApiError]. */
typealias Handler = (Call) -> Any?

/** One request as a handler sees it. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonElement?,
    val user: JsonObject?,
    val headers: Map<String, String> = emptyMap(),
) {
    /** The signed-in user (401 when there is none). */
    val me: JsonObject get() = user ?: fail(401, "لطفاً دوباره وارد شوید")
    val uid: String get() = me.s("_id")!!
    val role: String get() = user?.s("role").orEmpty()

    fun param(name: String): String = params[name] ?: fail(400, "پارامتر $name لازم است")

    /** The JSON body as an object (empty when there is none). */
    val json: JsonObject get() = body as? JsonObject ?: JsonObject()

    /** A body field as trimmed text, or "" when absent; [alt] names other accepted keys. */
    fun str(key: String, vararg alt: String): String =
        (sequenceOf(key) + alt).mapNotNull { json.s(it) }.firstOrNull()?.trim().orEmpty()

    /** A required body field (400 when blank). */
    fun need(key: String, vararg alt: String): String =
        str(key, *alt).ifBlank { fail(400, "مقدار «$key» را وارد کنید") }

    fun requireRole(vararg roles: String) {
        if (role !in roles) fail(403, "به این بخش دسترسی ندارید")
    }
}

class Router {
    class Route(val method: String, val parts: List<String>, val open: Boolean, val roles: Set<String>, val handler: Handler)

    private val routes = mutableListOf<Route>()

    /**
     * Adds a route. [pattern] is relative like the app's paths ("api/x/{id}"); `{name}` matches one segment.
     * [open] = no token needed; otherwise a valid token is needed, and when [roles] is not empty the
     * user's role must be one of them.
     */
    fun add(method: String, pattern: String, open: Boolean = false, roles: Set<String> = emptySet(), h: Handler) {
        routes += Route(method, split(pattern), open, roles, h)
    }

    fun get(pattern: String, vararg roles: String, open: Boolean = false, h: Handler) = add("GET", pattern, open, roles.toSet(), h)
    fun post(pattern: String, vararg roles: String, open: Boolean = false, h: Handler) = add("POST", pattern, open, roles.toSet(), h)
    fun put(pattern: String, vararg roles: String, open: Boolean = false, h: Handler) = add("PUT", pattern, open, roles.toSet(), h)
    fun delete(pattern: String, vararg roles: String, open: Boolean = false, h: Handler) = add("DELETE", pattern, open, roles.toSet(), h)

    /** Finds the route; literal segments win over `{params}` ("api/hero/admin" before "api/hero/{id}"). */
    fun match(method: String, path: String): Pair<Route, Map<String, String>>? {
        val segs = split(path)
        return routes.asSequence()
            .filter { it.method == method && it.parts.size == segs.size }
            .mapNotNull { r ->
                val params = HashMap<String, String>()
                val ok = r.parts.indices.all { i ->
                    val p = r.parts[i]
                    if (p.startsWith("{") && p.endsWith("}")) { params[p.substring(1, p.length - 1)] = segs[i]; true }
                    else p == segs[i]
                }
                if (ok) r to params else null
            }
            .maxByOrNull { (r, _) -> r.parts.joinToString("") { if (it.startsWith("{")) "0" else "1" } }
    }

    private fun split(p: String) = p.trim('/').split('/').filter { it.isNotEmpty() }
}
