/*
 * Defines a discount code; only maxUses and expiresAt may be null, while the other limits and the
 * plan list are required.
 */
package ir.melmeno.app.network.model

data class CreateDiscountCodeRequest(
    val code:            String,
    val type:            String,
    val value:           Long,
    val maxUses:         Int?,
    val maxUsesPerUser:  Int,
    val minAmount:       Long,
    val expiresAt:       String?,
    val applicablePlans: List<String>,
    val note:            String
)
