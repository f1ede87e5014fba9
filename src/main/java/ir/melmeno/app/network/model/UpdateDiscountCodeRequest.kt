/*
 * Wraps a single required isActive Boolean, with no other fields.
 */
package ir.melmeno.app.network.model

data class UpdateDiscountCodeRequest(
    val isActive: Boolean
)
