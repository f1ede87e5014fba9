/*
 * Carries a single required advisorId string and no other data.
 */
package ir.melmeno.app.network.model

data class WaitlistRequest(
    val advisorId: String
)
