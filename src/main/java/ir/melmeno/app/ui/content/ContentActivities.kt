/*
 * Turns an ISO-8601 instant into a Persian-calendar "day month year" date in Tehran time on API
 * 26+, and otherwise, or if parsing fails, returns the string's first ten characters.
 */
package ir.melmeno.app.ui.content

import android.icu.util.TimeZone
import android.icu.util.ULocale
import android.icu.text.SimpleDateFormat
import android.os.Build
import java.time.Instant
import java.util.Date

fun faDate(iso: String): String {
    return try {
        if (Build.VERSION.SDK_INT >= 26) {
            val d = Date(Instant.parse(iso).toEpochMilli())
            SimpleDateFormat("d MMMM yyyy", ULocale("fa_IR@calendar=persian"))
                .apply { timeZone = TimeZone.getTimeZone("Asia/Tehran") }.format(d)
        } else iso.take(10)
    } catch (t: Throwable) { iso.take(10) }
}
