/*
 * Pairs a BroadcastFilters value with a message string; neither field can be null.
 */
package ir.melmeno.app.network.model

data class TelegramSendRequest(
    val filters: BroadcastFilters,
    val message: String
)
