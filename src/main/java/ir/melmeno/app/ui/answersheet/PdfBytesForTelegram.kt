/*
 * Produces Telegram PDF bytes by passing quote unchanged to generatePdfBytes.
 */
package ir.melmeno.app.ui.answersheet

suspend fun AnswerSheetActivity.pdfBytesForTelegram(quote: String): ByteArray =
    generatePdfBytes(quote)
