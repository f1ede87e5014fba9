/*
 * Describes one chat message, and every field, including its id, may be null.
 */
package ir.melmeno.app.network.model

data class ChatMessage(
    val _id: String?,
    val sender: String?,
    val type: String?,
    val content: String?,
    val createdAt: String?,
    val readAt: String?
)
