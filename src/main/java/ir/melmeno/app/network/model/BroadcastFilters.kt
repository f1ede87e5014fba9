/*
 * Groups four required String filters; hasAdvisor is a String, not a Boolean.
 */
package ir.melmeno.app.network.model

data class BroadcastFilters(
    val role: String,
    val grade: String,
    val field: String,
    val hasAdvisor: String,
)
