/*
 * Holds a discount code's id and code text, with optional type and value.
 */
package ir.melmeno.app.network.model

data class DiscountCodeSummary(
    val _id: String,
    val code: String,
    val type: String?,
    val value: Double?
)
