/*
 * Both fields are nullable, so callers must check each before use.
 */
package ir.melmeno.app.network.model

data class SubmitAnswerSheetResponse(
    val message: String?,
    val sheet: AnswerSheetSummary?,
)
