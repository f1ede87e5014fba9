/*
 * Holds per-sheet summary figures such as answeredCount and completionRate, without the answer
 * maps.
 */
package ir.melmeno.app.network.model

/**
 * Only _id is required; percent and rawPercent are Strings, while counts are nullable Ints.
 */
data class AnswerSheetSummary(
    val _id: String,
    val examName: String?,
    val sheetNumber: String?,
    val totalQuestions: Int?,
    val startNumber: Int?,
    val endNumber: Int?,
    val answeredCount: Int?,
    val completionRate: Int?,
    val correct: Int?,
    val wrong: Int?,
    val blank: Int?,
    val percent: String?,
    val rawPercent: String?,
    val date: String?,
    val createdAt: String?,
)
