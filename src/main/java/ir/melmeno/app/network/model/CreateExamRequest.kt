package ir.melmeno.app.network.model

/**
 * All fields are required; questions nest ExamQuestionSubmit entries and duration is Int.
 */
data class CreateExamRequest(
    val title:         String,
    val field:         String,
    val grade:         String,
    val subject:       String,
    val duration:      Int,
    val questions:     List<ExamQuestionSubmit>,
    val studentTarget: String
)
