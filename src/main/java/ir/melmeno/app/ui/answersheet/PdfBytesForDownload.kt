/*
 * Produces download PDF bytes by passing quote unchanged to generatePdfBytes.
 */
package ir.melmeno.app.ui.answersheet

suspend fun AnswerSheetActivity.pdfBytesForDownload(quote: String): ByteArray =
    generatePdfBytes(quote)
