package ir.melmeno.app.ui.admin.crud

import ir.melmeno.app.network.Urls

// مسیر تصویر: مسیر نسبی → آدرس کامل؛ آدرس http و data: بدون تغییر.
fun imgUrl(v: String?): String? = when {
    v.isNullOrBlank() -> null
    // The "http" prefix also covers "https"; only other values are made absolute.
    v.startsWith("http") || v.startsWith("data:") -> v
    else -> Urls.abs(v)
}
