/*
 * Groups a chat's required id with two optional party summaries and an optional message list.
 */
package ir.melmeno.app.network.model

data class ChatDoc(
    val _id: String,
    val student: ChatPartySummary?,
    val advisor: ChatPartySummary?,
    val messages: List<ChatMessage>?
)
