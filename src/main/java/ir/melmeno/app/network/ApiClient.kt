/*
 * Lazily builds one shared Retrofit instance on the first call and then reuses it. Its OkHttp
 * client runs an interceptor that adds the stored token as a Bearer header, plus signature and
 * nonce headers for the recruit-training and advisor-exam paths. feature calls get first so that
 * the instance exists before it creates a FeatureApi on the same client.
 */
package ir.melmeno.app.network

import android.content.Context

import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.recruit.RecruitSession
import ir.melmeno.app.ui.recruit.RecruitSig

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * سازندهٔ Retrofit با تزریق توکن.
 * لاگ شبکه غیرفعال است.
 */
object ApiClient {
    private var retrofit: Retrofit? = null
    private val BASE_URL = Urls.API

    fun get(context: Context): ApiService {
        if (retrofit == null) {
            val tokenStore = TokenStore(context)
            // The token is read on every request rather than when the client is built, so a later
            // login or logout applies from the next call onward.
            val authInterceptor = Interceptor { chain ->
                val original = chain.request()
                // اگر توکن هست به‌صورت Bearer میره؛ برای مسیرهای recruit-training و advisor-exam
                // هدر امضا و nonce آزمون هم (اگر باشند) اضافه می‌شه.
                val builder = original.newBuilder().apply {
                    val token = tokenStore.getToken()
                    // Without a token the request passes through unchanged, so the exam headers
                    // are also skipped.
                    if (!token.isNullOrBlank()) {
                        addHeader("Authorization", "Bearer $token")
                        // encodedPath includes the leading slash, so the relative URL
                        // api/advisor-exam/start resolved under the base gives
                        // /api/advisor-exam/start.
                        val path = original.url.encodedPath
                        if (path.startsWith("/api/recruit-training") || path.startsWith("/api/advisor-exam")) {
                            RecruitSig.header(tokenStore.getUserId())?.let { addHeader("X-Quantum-App", it) }
                            RecruitSession.nonce?.let { addHeader("X-Exam-Nonce", it) }
                        }
                    }
                }
                chain.proceed(builder.build())
            }
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }
            val client = OkHttpClient.Builder().addInterceptor(authInterceptor).addInterceptor(logging).build()
            retrofit = Retrofit.Builder().baseUrl(BASE_URL).client(client).addConverterFactory(GsonConverterFactory.create()).build()
        }
        return retrofit!!.create(ApiService::class.java)
    }

    /** رابط جنریک FeatureApi روی همان کلاینت. */
    fun feature(context: Context): FeatureApi { get(context); return retrofit!!.create(FeatureApi::class.java) }
}
