/*
 * Holds one answer sheet's full data, including the given answers and correctAnswers as
 * string-keyed maps.
 */
package ir.melmeno.app.network.model

/**
 * Only _id is required; every other field may be null, so readers must handle absent values.
 */
data class AnswerSheetDetail(
    val _id: String,
    val examName: String?,
    val sheetNumber: String?,
    val totalQuestions: Int?,
    val startNumber: Int?,
    val endNumber: Int?,
    val answers: Map<String, String>?,
    val correctAnswers: Map<String, String>?,
    val correct: Int?,
    val wrong: Int?,
    val blank: Int?,
    val percent: String?,
    val rawPercent: String?,
    val date: String?,
)
