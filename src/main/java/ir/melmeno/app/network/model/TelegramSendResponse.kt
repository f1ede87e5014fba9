/*
 * Carries a message plus total, sent, noTelegram and failed counts, every one of them nullable.
 */
package ir.melmeno.app.network.model

data class TelegramSendResponse(
    val message: String?,
    val total: Int?,
    val sent: Int?,
    val noTelegram: Int?,
    val failed: Int?
)
