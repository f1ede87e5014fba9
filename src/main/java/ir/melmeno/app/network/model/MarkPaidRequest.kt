/*
 * Holds one advisor id, which must be non-null, as this request's only field.
 */
package ir.melmeno.app.network.model

data class MarkPaidRequest(val advisorId: String)
