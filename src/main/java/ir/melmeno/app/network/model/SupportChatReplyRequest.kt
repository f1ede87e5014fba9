package ir.melmeno.app.network.model

data class SupportChatReplyRequest(
    val text: String
)
