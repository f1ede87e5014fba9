/*
 * Pairs message text with the id of its target chat.
 */
package ir.melmeno.app.network.model

data class SendMessageRequest(
    val content: String,
    val chatId: String
)
