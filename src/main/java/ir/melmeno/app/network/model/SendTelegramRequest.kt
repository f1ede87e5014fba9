/*
 * Bundles an exam sheet's counts and text percentages with an optional pdfBase64 string.
 */
package ir.melmeno.app.network.model

data class SendTelegramRequest(
    val examName: String,
    val sheetNumber: String,
    val date: String,
    val total: Int,
    val correct: Int,
    val wrong: Int,
    val blank: Int,
    val percent: String,
    val rawPercent: String,
    val pdfBase64: String?
)
