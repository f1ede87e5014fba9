/*
 * Pairs a nullable attempt list with a nullable map keyed by string.
 */
package ir.melmeno.app.network.model

data class StudentAttemptsResponse(
    val attempts: List<ExamAttempt>?,
    val examTitleById: Map<String, ExamTitleInfo>?,
)
