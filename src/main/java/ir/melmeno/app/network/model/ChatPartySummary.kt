/*
 * Summarizes one chat participant, and all five of its string fields are nullable.
 */
package ir.melmeno.app.network.model

data class ChatPartySummary(
    val _id: String?,
    val name: String?,
    val phone: String?,
    val profilePhoto: String?,
    val lastSeen: String?
)
