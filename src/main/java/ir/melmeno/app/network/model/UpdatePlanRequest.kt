/*
 * Holds plan values to send; every field is nullable, so any may be omitted.
 */
package ir.melmeno.app.network.model

data class UpdatePlanRequest(
    val imageUrl: String?,
    val description: String?,
    val basePrice: Long?,
    val extraPlanPrice: Long?,
    val extraCallPrice: Long?
)
