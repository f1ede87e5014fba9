package ir.melmeno.app.push

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.FcmTokenRequest
import ir.melmeno.app.ui.widget.Notifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** پیام‌های پوش FCM را به [Notifier] می‌دهد و توکن دستگاه را برای کاربر واردشده ثبت می‌کند. */
class QuantumFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        sendToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val title = message.notification?.title ?: data["title"]
        val body = message.notification?.body ?: data["body"]
        // Notifier skips the chat that is open now.
        Notifier.show(this, title, body, data["url"], data["chatId"])
    }

    companion object {
        private const val TAG = "QuantumFCM"

        /** پس از ورود/ثبت‌نام: توکن فعلی FCM را به سرور می‌فرستد (بی‌انتظار). */
        fun registerCurrentToken(context: Context) {
            val app = context.applicationContext
            if (!TokenStore(app).isLoggedIn()) return
            try {
                FirebaseMessaging.getInstance().token.addOnSuccessListener { t -> sendToken(app, t) }
            } catch (e: IllegalStateException) {
                // FirebaseApp is not initialised (no google-services config): no push on this build.
                Log.w(TAG, "FCM در دسترس نیست", e)
            }
        }

        private fun sendToken(app: Context, token: String?) {
            if (token.isNullOrBlank() || !TokenStore(app).isLoggedIn()) return
            CoroutineScope(Dispatchers.IO).launch {
                runCatching { ApiClient.get(app).registerFcmToken(FcmTokenRequest(token)) }
                    .onFailure { Log.w(TAG, "ثبت توکن FCM ناموفق بود", it) }
            }
        }
    }
}
