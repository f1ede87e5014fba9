/*
 * Fetches the next motivational quote by posting an empty JSON object on the IO dispatcher, then
 * reads the text field from the reply.
 */
package ir.melmeno.app.ui.pomodoro

import ir.melmeno.app.network.Urls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun fetchQuote(): String = withContext(Dispatchers.IO) { try {
    val req = Request.Builder().url(Urls.API + "api/motivational-quotes/next")
        .post("{}".toRequestBody("application/json".toMediaType())).build()
    // Any exception, a missing body or a missing field ends in an empty string.
    OkHttpClient().newCall(req).execute().use { JSONObject(it.body?.string() ?: "{}").optString("text") }
} catch (e: Exception) { "" } }
