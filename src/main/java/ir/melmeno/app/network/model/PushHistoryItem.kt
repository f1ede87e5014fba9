package ir.melmeno.app.network.model

/** آیتم تاریخچه نوتیف. */
data class PushHistoryItem(
    val recipient: NameOnly?,
    val title: String?,
    val body: String?,
    val sentBy: NameOnly?,
    val createdAt: String?,
)
