/*
 * Persian calendar helpers that work on dates held as [year, month, day] IntArrays. today() reads
 * the Gregorian date in the Tehran time zone and converts it with g2j. parse turns Persian, Arabic
 * or ASCII digits into ASCII through timeToEn and then splits the text. fmt and monthLength work
 * on the converted dates.
 */
package ir.melmeno.app.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** تاریخ شمسی: [سال، ماه، روز] به شکل IntArray. */
object Jalali {

    val MONTHS: List<String> = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )

    /** امروز به وقت تهران. */
    fun today(): IntArray {
        val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"))
        // Calendar.MONTH counts from 0, so 1 is added before g2j, which takes months from 1.
        return g2j(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /** «۱۴۰۳/۰۲/۰۵» یا «1403-2-5» → [1403, 2, 5]؛ نامعتبر → null. */
    fun parse(s: String?): IntArray? {
        // Both '/' and '-' separate the parts; null or blank input gives null.
        val parts = timeToEn(s ?: return null)?.split('/', '-') ?: return null
        if (parts.size != 3) return null
        // The return inside map leaves parse with null as soon as a part is not a number.
        val d = parts.map { it.trim().toIntOrNull() ?: return null }
        // Only the month and day ranges are checked: day 31 is accepted for every month and any
        // year passes, so [1403, 12, 31] is returned as it is.
        if (d[1] !in 1..12 || d[2] !in 1..31) return null
        return d.toIntArray()
    }

    fun fmt(d: IntArray, sep: String = "/"): String =
        String.format(Locale.US, "%04d%s%02d%s%02d", d[0], sep, d[1], sep, d[2])

    /** طول ماه بدون سال: ۶ ماه اول ۳۱، بعدی‌ها ۳۰، اسفند ۲۹. */
    fun monthLength(month: Int): Int = when {
        // Month 0 or a negative month also gets 31 days.
        month <= 6 -> 31
        month <= 11 -> 30
        else -> 29
    }

    /** رقم‌های فارسی/عربی → لاتین، trim؛ خالی → null. */
    fun timeToEn(s: String): String? {
        val t = s.map {
            when (it) {
                in '۰'..'۹' -> '0' + (it - '۰')
                in '٠'..'٩' -> '0' + (it - '٠')
                else -> it
            }
        }.joinToString("").trim()
        // trim runs before the empty check, so blank input also gives null.
        return t.ifEmpty { null }
    }

    fun g2j(gy: Int, gm: Int, gd: Int): IntArray {
        // gm indexes this table as gm-1, so a month outside 1..12 throws.
        val gdm = intArrayOf(0,31,59,90,120,151,181,212,243,273,304,334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365*gy + (gy2+3)/4 - (gy2+99)/100 + (gy2+399)/400 + gd + gdm[gm-1]
        var jy = -1595 + 33*(days/12053); days %= 12053
        jy += 4*(days/1461); days %= 1461
        if (days > 365) { jy += (days-1)/365; days = (days-1)%365 }
        // The first 186 days of the year are months of 31 days and the rest are months of 30; day
        // 185 gives month 6, day 31, and day 186 gives month 7, day 1.
        val jm = if (days < 186) 1 + days/31 else 7 + (days-186)/30
        val jd = 1 + if (days < 186) days%31 else (days-186)%30
        return intArrayOf(jy, jm, jd)
    }
}
