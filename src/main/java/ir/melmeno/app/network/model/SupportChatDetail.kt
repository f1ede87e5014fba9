/*
 * Holds one support chat's visitor fields and messages; every field except _id is nullable.
 */
package ir.melmeno.app.network.model

data class SupportChatDetail(
    val _id: String,
    val visitorName: String?,
    val nationalId: String?,
    val phone: String?,
    val category: String?,
    val status: String?,
    val messages: List<SupportChatMessage>?
)
