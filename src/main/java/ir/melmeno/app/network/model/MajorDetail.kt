package ir.melmeno.app.network.model

/** رشتهٔ کامل */
data class MajorDetail(
    val _id: String,
    val title: String,
    val field: String,
    val description: String?,
    val longDescription: String?,
    val coverImage: String?,
    val gallery: List<String>?
)
