/*
 * Carries one push broadcast: audience filters, title, body and an optional url that defaults to
 * null.
 */
package ir.melmeno.app.network.model

data class PushBroadcastRequest(
    val filters: BroadcastFilters,
    val title: String,
    val body: String,
    val url: String? = null,
)
