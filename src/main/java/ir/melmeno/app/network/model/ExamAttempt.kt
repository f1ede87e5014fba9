/*
 * Records one exam attempt's answer counts; percent and rawPercent are untyped, so asPercentDouble
 * converts them to Double.
 */
package ir.melmeno.app.network.model

data class ExamAttempt(
    val _id: String?,
    val examId: String?,
    val studentId: String?,
    val attemptNumber: Int?,
    val total: Int?,
    val correct: Int?,
    val wrong: Int?,
    val blank: Int?,
    val percent: Any?,
    val rawPercent: Any?,
    val completedAt: String?,
    val advisorAnalysis: String?
)
