package ir.melmeno.app.ui.chat

import android.content.Context
import ir.melmeno.app.R

// فرمت عددی آخرین‌دیدگی برای نمایش
fun formatLastSeen(c: Context, lastSeen: String?): String {
    if (lastSeen == null) return c.getString(R.string.chat_default_status)
    return try {
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
        // take(19) keeps only "yyyy-MM-ddTHH:mm:ss", dropping fractional seconds and zone suffix;
        // the text is then read as UTC.
        val d = fmt.parse(lastSeen.take(19)) ?: return c.getString(R.string.chat_default_status)
        val diff = System.currentTimeMillis() - d.time
        when {
            diff < 60_000L -> "آنلاین"
            // Integer division rounds down, e.g. 150000 ms shows as 2 minutes.
            diff < 3_600_000L -> "${diff / 60_000} دقیقه پیش"
            diff < 86_400_000L -> "${diff / 3_600_000} ساعت پیش"
            else -> c.getString(R.string.chat_default_status)
        }
    } catch (_: Exception) { c.getString(R.string.chat_default_status) }
}
