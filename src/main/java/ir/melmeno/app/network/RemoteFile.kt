package ir.melmeno.app.network

import android.content.Context
import ir.melmeno.app.data.TokenStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** دریافت یک فایلِ محافظت‌شده (با توکن) از API در cacheDir/downloads. */
object RemoteFile {

    /** null یعنی پاسخ غیر 2xx یا خطا. */
    suspend fun download(c: Context, apiPath: String, name: String): File? = withContext(Dispatchers.IO) {
        try {
            val b = Request.Builder().url(Urls.API + apiPath.trimStart('/'))
            TokenStore(c).token?.takeIf { it.isNotBlank() }?.let { b.addHeader("Authorization", "Bearer $it") }
            OkHttpClient().newCall(b.build()).execute().use { r ->
                if (!r.isSuccessful) return@withContext null
                val dir = File(c.cacheDir, "downloads").apply { mkdirs() }
                val f = File(dir, name.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { "file" })
                r.body?.byteStream()?.use { input -> f.outputStream().use { input.copyTo(it) } } ?: return@withContext null
                f
            }
        } catch (_: Exception) { null }
    }
}
