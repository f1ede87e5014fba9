/*
 * Holds a nullable message string and a nullable ChatMessage.
 */
package ir.melmeno.app.network.model

data class SendMessageResponse(
    val message: String?,
    val data: ChatMessage?
)
