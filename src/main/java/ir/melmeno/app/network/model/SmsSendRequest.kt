/*
 * Only filters is required; the other four fields default to null.
 */
package ir.melmeno.app.network.model

data class SmsSendRequest(
    val filters: BroadcastFilters,
    val message: String? = null,
    val messageType: String? = null,
    val smsType: String? = null,
    val discountCodeId: String? = null,
)
