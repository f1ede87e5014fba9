/*
 * Summarizes one support chat without its message list; every field except _id is nullable.
 */
package ir.melmeno.app.network.model

data class SupportChatSummary(
    val _id: String,
    val visitorName: String?,
    val phone: String?,
    val category: String?,
    val status: String?,
    val unreadByAdmin: Boolean?,
    val lastMessageAt: String?
)
