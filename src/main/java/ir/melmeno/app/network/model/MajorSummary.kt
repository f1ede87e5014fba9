package ir.melmeno.app.network.model

/** خلاصهٔ رشته */
data class MajorSummary(
    val _id: String,
    val title: String,
    val field: String,
    val description: String?,
    val coverImage: String?
)
