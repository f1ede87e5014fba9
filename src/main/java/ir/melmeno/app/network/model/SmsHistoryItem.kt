/*
 * Holds one SMS history record whose every field may be null.
 */
package ir.melmeno.app.network.model

data class SmsHistoryItem(
    val relatedUser: NameOnly?,
    val phone: String?,
    val message: String?,
    val status: String?,
    val sentBy: NameOnly?,
    val createdAt: String?,
)
