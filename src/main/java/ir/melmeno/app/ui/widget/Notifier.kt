package ir.melmeno.app.ui.widget

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import ir.melmeno.app.R
import ir.melmeno.app.call.CallManagerApiCompat
import org.json.JSONObject

/**
 * اعلان‌های اپ (از سوکت یا پوش). برای چتی که همین حالا باز است ([activeChatId]) اعلانی
 * نشان داده نمی‌شود.
 */
object Notifier {
    private const val CHANNEL_ID = "quantum_general"

    @Volatile
    var activeChatId: String? = null

    private fun mayPost(ctx: Context) = Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /** On API 33+, a home screen's onCreate asks once for the permission that [show] needs, unless it is held. */
    fun askPermission(activity: ComponentActivity) {
        if (!mayPost(activity))
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {}.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** رویداد `notification` سوکت: `{title, body|message, chatId?, url?}`. */
    fun onSocketNotification(ctx: Context, data: JSONObject) {
        show(
            ctx,
            data.optString("title"),
            data.optString("body").ifBlank { data.optString("message") },
            data.optString("url").ifBlank { null },
            data.optString("chatId").ifBlank { null }
        )
    }

    @Suppress("DEPRECATION")
    fun show(ctx: Context, title: String?, body: String?, url: String? = null, chatId: String? = null) {
        if (chatId != null && chatId == activeChatId) return
        if (title.isNullOrBlank() && body.isNullOrBlank()) return
        if (!mayPost(ctx)) return
        val app = ctx.applicationContext
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A url opens that address; otherwise tapping opens the app.
        val intent = (if (url.isNullOrBlank()) app.packageManager.getLaunchIntentForPackage(app.packageName)
            else Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(
                CallManagerApiCompat.newNotificationChannel(CHANNEL_ID, "اعلان‌ها", NotificationManager.IMPORTANCE_DEFAULT)
            )
            CallManagerApiCompat.newNotificationBuilder(app, CHANNEL_ID)
        } else {
            Notification.Builder(app)
        }
        builder.setSmallIcon(R.drawable.ic_bell)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
        if (intent != null) {
            builder.setContentIntent(
                PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
        }
        // One notification per chat (a newer message replaces the older); others stack.
        val id = chatId?.hashCode() ?: System.currentTimeMillis().toInt()
        nm.notify(id, builder.build())
    }
}
