/*
 * Holds an exam's id and nullable details, including duration, active flag and question list.
 */
package ir.melmeno.app.network.model

data class Exam(
    val _id: String,
    val title: String?,
    val description: String?,
    val field: String?,
    val grade: String?,
    val subject: String?,
    val duration: Int?,
    val questions: List<ExamQuestion>?,
    val isActive: Boolean?
)
