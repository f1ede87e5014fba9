/*
 * Only the name is required, while the id, image, description, three Long prices and customizable
 * flag may be null.
 */
package ir.melmeno.app.network.model

data class Plan(
    val _id: String?,
    val name: String,
    val imageUrl: String?,
    val description: String?,
    val basePrice: Long?,
    val extraPlanPrice: Long?,
    val extraCallPrice: Long?,
    val customizable: Boolean?
)
