package ir.melmeno.app.network.model

/**
 * Create schedule request
 */
data class CreateScheduleRequest(
    val studentId: String,
    val student_first_name: String,
    val field: String?,
    val grade: String?,
    val start_date: String,
    val days: List<CreateDayRequest>
)
