package ir.melmeno.app.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * رابط جنریک برای خواندن/نوشتن روی API با آدرس دلخواه.
 *
 * پاسخ به‌صورت JsonElement خام برمی‌گردد و با اکسترنشن‌های FeatureApiKt خوانده می‌شود:
 * هر فیلدی null/گمشده باشد مقدار پیش‌فرض می‌گیرد.
 */
interface FeatureApi {
    @GET
    suspend fun get(@Url url: String, @QueryMap query: Map<String, String> = emptyMap()): Response<JsonElement>

    @POST
    suspend fun post(@Url url: String, @Body body: JsonElement = JsonObject()): Response<JsonElement>

    @PUT
    suspend fun put(@Url url: String, @Body body: JsonElement = JsonObject()): Response<JsonElement>

    @DELETE
    suspend fun delete(@Url url: String): Response<JsonElement>

    @HTTP(method = "DELETE", hasBody = true)
    suspend fun deleteBody(@Url url: String, @Body body: JsonElement): Response<JsonElement>
}
