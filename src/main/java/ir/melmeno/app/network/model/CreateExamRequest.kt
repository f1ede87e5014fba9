package ir.melmeno.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are required; questions nest ExamQuestionSubmit entries and duration_minutes (sent as "duration") is Int.
 */
data class CreateExamRequest(
    val title:         String,
    val field:         String,
    val grade:         String,
    val subject:       String,
    @SerializedName("duration") val duration_minutes: Int,
    val questions:     List<ExamQuestionSubmit>,
    @SerializedName("studentTarget") val student_id: String
)
