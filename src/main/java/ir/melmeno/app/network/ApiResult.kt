package ir.melmeno.app.network

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * نتیجهٔ جنریک یک درخواست؛ داده به‌صورت JsonElement نگه داشته می‌شود.
 */
class ApiResult(val ok: Boolean, val code: Int, val data: JsonElement?, val message: String?) {
    val obj: JsonObject? get() = data?.takeIf { it.isJsonObject }?.asJsonObject
    val arr: JsonArray? get() = data?.takeIf { it.isJsonArray }?.asJsonArray
}
