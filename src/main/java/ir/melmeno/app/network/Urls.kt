package ir.melmeno.app.network

/**
 * منبع واحد آدرس‌ها.
 *   SITE = ریشهٔ اپ (فایل‌ها و مسیرهای نسبی استاتیک مثل /uploads/...)
 *   API  = ریشهٔ همهٔ /api/... (با یک اسلش انتهایی)
 *   SITE را می‌شود با system property «melmeno.site» به سرور محلی برگرداند.
 */
object Urls {
    val SITE: String = System.getProperty("melmeno.site", "https://melmeno.example")
    val API: String = "$SITE/".trimEnd('/') + "/"

    /**
     * یک مسیر خام سرور (عکس/فایل) را به URL مطلق می‌کند:
     * مسیر نسبی (/uploads/...) به ریشهٔ سرور؛ مطلق (https/data:) دست‌نخورده؛
     * خالی → null.
     */
    fun abs(path: String?): String? {
        if (path.isNullOrBlank()) return null
        return when {
            path.startsWith("http") || path.startsWith("data:") -> path
            else -> API.trimEnd('/') + (if (path.startsWith("/")) path else "/$path")
        }
    }
}
