/*
 * Holds one message record: recipient, message text, status, sender and createdAt, each of them
 * nullable.
 */
package ir.melmeno.app.network.model

data class TelegramHistoryItem(
    val recipient: NameOnly?,
    val message: String?,
    val status: String?,
    val sentBy: NameOnly?,
    val createdAt: String?
)
