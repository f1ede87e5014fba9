@file:JvmName("JsonArgs")

package ir.melmeno.app.network

import com.google.gson.JsonArray
import com.google.gson.JsonObject

// ── شکل دوآرگومانی همان اکسترنشن‌های FeatureApiKt: str(o, "key") ──

fun str(o: JsonObject?, key: String, def: String = ""): String = o.str(key, def)

fun int(o: JsonObject?, key: String, def: Int = 0): Int = o.int(key, def)

fun dbl(o: JsonObject?, key: String, def: Double = 0.0): Double = o.dbl(key, def)

fun bool(o: JsonObject?, key: String, def: Boolean = false): Boolean = o.bool(key, def)

fun obj(o: JsonObject?, key: String): JsonObject = o.obj(key) ?: JsonObject()

fun arr(o: JsonObject?, key: String): JsonArray = o.arr(key)

fun objs(a: JsonArray?): List<JsonObject> = a?.objs() ?: emptyList()

fun strs(a: JsonArray?): List<String> = a?.strs() ?: emptyList()

fun JsonObject?.int_(key: String, def: Int = 0): Int = int(key, def)
