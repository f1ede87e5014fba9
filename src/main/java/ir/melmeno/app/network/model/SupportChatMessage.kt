/*
 * Holds one chat message; sender and text are required, while createdAt may be null.
 */
package ir.melmeno.app.network.model

data class SupportChatMessage(
    val sender: String,
    val text: String,
    val createdAt: String?
)
