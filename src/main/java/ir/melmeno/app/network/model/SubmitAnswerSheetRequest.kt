/*
 * Bundles one filled answer sheet's number range, user and correct answers keyed by string,
 * tallies, and percentages and date as strings.
 */
package ir.melmeno.app.network.model

data class SubmitAnswerSheetRequest(
    val examName: String,
    val sheetNumber: String,
    val totalQuestions: Int,
    val startNumber: Int,
    val endNumber: Int,
    val answers: Map<String, String>,
    val correctAnswers: Map<String, String>,
    val correct: Int,
    val wrong: Int,
    val blank: Int,
    val percent: String,
    val rawPercent: String,
    val date: String,
)
