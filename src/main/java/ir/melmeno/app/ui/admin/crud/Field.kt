package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

/**
 * Only key and label have no defaults. A null showIf adds no visibility condition, and createOnly
 * and ltr default off.
 */
class Field(
    val key: String,
    val label: String,
    val type: FType = FType.TEXT,
    val options: List<String> = emptyList(),
    val optionLabels: List<String>? = null,   // نگاشت مقدار→برچسبِ فارسیِ لیست
    val hint: String = "",
    val required: Boolean = false,
    val mime: String = "*/*",          // FILE/IMAGE: پسوند/نوع مجاز (مثلاً "image/*"، "application/pdf")
    val fileNameKey: String? = null,   // نگاشت اختیاری مقصدِ نام اصلی فایل (مثلاً "pdfFileName")
    val maxMb: Int = 20,               // سقف حجم (مگابایت)
    val showIf: ((JsonObject) -> Boolean)? = null,
    val createOnly: Boolean = false,   // فقط هنگام «افزودن» نمایش داده شود
    val ltr: Boolean = false,   // ورودی چپ‌به‌راست
)
