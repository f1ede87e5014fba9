/*
 * Null-tolerant Gson helpers whose readers accept a null object and return a default, null or an
 * empty array when a field is missing, JSON null or of the wrong type, so calls can chain as
 * obj("a").int("b"). json and put build request bodies by turning Kotlin values into JSON
 * elements.
 */
@file:JvmName("FeatureApiKt")

package ir.melmeno.app.network

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

// ── اکسترنشن‌های محافظه‌کار برای ساخت/خواندن پاسخ‌های JSON با Gson ──

fun JsonObject?.str(key: String, def: String = ""): String {
    // Objects and arrays give def, but any primitive is returned as text, so 5 becomes "5".
    val v = this?.get(key); if (v == null || v.isJsonNull || !v.isJsonPrimitive) return def
    return v.asString
}

fun JsonObject?.int(key: String, def: Int = 0): Int {
    // The value is read as a double and then truncated, so 3.9 gives 3, and a value that cannot be
    // read as a number throws and falls back to def.
    return try { val v = this?.get(key); if (v == null || v.isJsonNull) def else v.asDouble.toInt() } catch (_: Exception) { def }
}

fun JsonObject?.dbl(key: String, def: Double = 0.0): Double {
    return try { val v = this?.get(key); if (v == null || v.isJsonNull) def else v.asDouble } catch (_: Exception) { def }
}

fun JsonObject?.bool(key: String, def: Boolean = false): Boolean {
    return try { val v = this?.get(key); if (v == null || v.isJsonNull) def else v.asBoolean } catch (_: Exception) { def }
}

fun JsonObject?.obj(key: String): JsonObject? { val v = this?.get(key); return if (v != null && v.isJsonObject) v.asJsonObject else null }

/**
 * Returns a new empty array rather than null, so callers can loop over the result without checks.
 */
fun JsonObject?.arr(key: String): JsonArray { val v = this?.get(key); return if (v != null && v.isJsonArray) v.asJsonArray else JsonArray() }

fun JsonArray.objs(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

fun JsonArray.strs(): List<String> = filter { it.isJsonPrimitive }.map { it.asString }

/** سازندهٔ body؛ مقادیر را متناسب نوعشان به JSON تبدیل می‌کند (null → JsonNull). */
fun json(vararg pairs: Pair<String, Any?>): JsonObject {
    val o = JsonObject()
    pairs.forEach { o.put(it.first, it.second) }
    return o
}

/**
 * A collection item that is a map or a collection goes through put under a temporary v key and is
 * read back, which applies these rules recursively; any other unknown item becomes JsonNull.
 */
fun JsonObject.put(k: String, v: Any?) {
    when (v) {
        null -> add(k, JsonNull.INSTANCE)
        is JsonElement -> add(k, v)
        is String -> addProperty(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        is Collection<*> -> { val a = JsonArray(); v.forEach { when (it) { is String -> a.add(it); is Number -> a.add(it); is Boolean -> a.add(it); is Map<*, *>, is Collection<*> -> a.add(JsonObject().apply { put("v", it) }.get("v")); else -> a.add(if (it is JsonElement) it else JsonNull.INSTANCE) } }; add(k, a) }
        is Map<*, *> -> { val o = JsonObject(); v.forEach { (kk, vv) -> o.put(kk.toString(), vv) }; add(k, o) }
        else -> addProperty(k, v.toString())
    }
}
