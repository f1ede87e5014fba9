/*
 * Holds one schedule and its days; every field except _id may be null.
 */
package ir.melmeno.app.network.model

data class ScheduleDetail(
    val _id: String,
    val start_date: String?,
    val days: List<ScheduleDay>?,
    val advisorNote: String?,
    val advisorRating: Int?,
    val student_first_name: String?,
    val studentId: String?
)
