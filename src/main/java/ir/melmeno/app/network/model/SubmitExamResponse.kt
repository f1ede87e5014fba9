/*
 * Every field is nullable, and percent and rawPercent are typed Any?, so callers must check their
 * runtime type before use.
 */
package ir.melmeno.app.network.model

data class SubmitExamResponse(
    val total: Int?,
    val correct: Int?,
    val wrong: Int?,
    val blank: Int?,
    val score: Int?,
    val maxScore: Int?,
    val percent: Any?,
    val rawPercent: Any?,
    val attempts: List<ExamAttempt>?,
)
