package ir.melmeno.app.network

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/** دسترسی سبک برای فراخوانی‌های JSON. */
object Api {

    /** نمونهٔ [FeatureApi] را از ApiClient برمی‌گرداند. */
    fun of(context: Context): FeatureApi {
        return ApiClient.feature(context)
    }

    /** یک فراخوانی خام را با مدیریت خطا و استخراج پیام اجرا می‌کند. */
    suspend fun call(block: suspend () -> Response<JsonElement>): ApiResult {
        return try {
            val r = block()
            if (r.isSuccessful) {
                // body() can be null even on success, for example on a 204 response.
                ApiResult(true, r.code(), r.body(), null)
            } else {
                var msg: String? = null
                try {
                    // A non-JSON error body, a missing "message" or a non-string value leaves msg
                    // null, so the generic server message is used.
                    val raw = r.errorBody()?.string().orEmpty()
                    msg = JsonParser.parseString(raw).asJsonObject
                        .get("message")?.asString
                } catch (e: Exception) { }
                ApiResult(false, r.code(), null, msg ?: "خطا در سرور")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception from the request, including network failure, gives code 0 and a fixed
            // connection message.
            ApiResult(false, 0, null, "خطا در ارتباط با سرور")
        }
    }

    suspend fun get(ctx: Context, url: String, q: Map<String, String> = emptyMap()): ApiResult {
        return call { of(ctx).get(url, q) }
    }

    suspend fun post(ctx: Context, url: String, body: JsonElement = JsonObject()): ApiResult {
        return call { of(ctx).post(url, body) }
    }

    /** بدنهٔ Map (یا null = بدنهٔ خالی) به JSON تبدیل می‌شود. */
    suspend fun post(ctx: Context, url: String, body: Map<String, Any?>?): ApiResult =
        post(ctx, url, JsonObject().also { o -> body?.forEach { (k, v) -> o.put(k, v) } })

    suspend fun put(ctx: Context, url: String, body: JsonElement = JsonObject()): ApiResult {
        return call { of(ctx).put(url, body) }
    }

    suspend fun delete(ctx: Context, url: String): ApiResult {
        return call { of(ctx).delete(url) }
    }

    suspend fun delete(ctx: Context, url: String, body: JsonElement): ApiResult {
        return call { of(ctx).deleteBody(url, body) }
    }
}
