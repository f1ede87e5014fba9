/*
 * Discount code record in which only the id and code are required; every other field, including
 * the use limits, minimum amount, expiry, applicable plans and active flag, may be null.
 */
package ir.melmeno.app.network.model

data class DiscountCodeFull(
    val _id: String,
    val code: String,
    val type: String?,
    val value: Long?,
    val maxUses: Int?,
    val maxUsesPerUser: Int?,
    val usedCount: Int?,
    val minAmount: Long?,
    val expiresAt: String?,
    val applicablePlans: List<String>?,
    val isActive: Boolean?,
    val note: String?
)
