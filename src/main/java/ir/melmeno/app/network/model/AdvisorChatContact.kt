/*
 * One chat contact with last-message details and an unread count; only _id is non-null.
 */
package ir.melmeno.app.network.model

data class AdvisorChatContact(
    val _id: String,
    val name: String?,
    val phone: String?,
    val lastSeen: String?,
    val lastMessage: String?,
    val lastMessageAt: String?,
    val unreadCount: Int?
)
