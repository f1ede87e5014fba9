/*
 * Wraps a single quote text that may be null when absent.
 */
package ir.melmeno.app.network.model

data class MotivationalQuoteResponse(
    val text: String?
)
