/*
 * Holds a broadcast's message and delivery counts, each of which may be null.
 */
package ir.melmeno.app.network.model

data class PushBroadcastResponse(
    val message: String?,
    val total: Int?,
    val pushed: Int?,
    val online: Int?,
    val noSubscription: Int?,
)
