/*
 * Carries a schedule's headline fields without its days; every field except _id may be null.
 */
package ir.melmeno.app.network.model

data class ScheduleSummary(
    val _id: String,
    val start_date: String?,
    val field: String?,
    val grade: String?,
    val advisorNote: String?,
    val advisorRating: Int?,
    val student_first_name: String?,
    val studentId: String?,
    val createdAt: String?
)
