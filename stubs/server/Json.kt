// Stand-in for the app's backend (in-memory, for tests and local runs only): JSON helpers.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.time.temporal.ChronoUnit

val gson: Gson = Gson()

/** Any Kotlin value (String, Number, Boolean, Map, Iterable, JsonElement, null) as JSON. */
fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), toJson(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(toJson(it)) } }
    is Array<*> -> toJson(v.toList())
    else -> gson.toJsonTree(v)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, toJson(v)) } }

fun msg(text: String): JsonObject = obj("message" to text)

/** A primitive field as text (numbers and booleans too); null when absent, null or not a primitive. */
fun JsonObject.s(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.b(key: String): Boolean? = get(key)?.takeIf { it.isJsonPrimitive }?.let {
    val p = it.asJsonPrimitive
    if (p.isBoolean) p.asBoolean else p.asString.toBooleanStrictOrNull()
}

fun JsonObject.arrOrNew(key: String): JsonArray =
    (get(key) as? JsonArray) ?: JsonArray().also { add(key, it) }

fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

/** Gson → org.json for socket.io-server. Uses only what Android's org.json also has. */
fun toOrg(e: JsonElement?): Any = when {
    e == null || e.isJsonNull -> org.json.JSONObject.NULL
    e.isJsonObject -> org.json.JSONObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.put(k, toOrg(v)) } }
    e.isJsonArray -> org.json.JSONArray().also { a -> e.asJsonArray.forEach { a.put(toOrg(it)) } }
    else -> e.asJsonPrimitive.let { p -> if (p.isBoolean) p.asBoolean else if (p.isNumber) p.asNumber else p.asString }
}

/** org.json (as received from socket.io-server) → Gson. */
fun fromOrg(v: Any?): JsonElement = when (v) {
    null, org.json.JSONObject.NULL -> JsonNull.INSTANCE
    is org.json.JSONObject -> JsonObject().also { o ->
        val keys = v.keys()
        while (keys.hasNext()) { val k = keys.next(); o.add(k, fromOrg(v.opt(k))) }
    }
    is org.json.JSONArray -> JsonArray().also { a -> for (i in 0 until v.length()) a.add(fromOrg(v.opt(i))) }
    else -> toJson(v)
}
