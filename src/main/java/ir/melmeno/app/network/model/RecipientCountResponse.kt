/*
 * Response carrying a nullable recipient count; callers must handle null.
 */
package ir.melmeno.app.network.model

data class RecipientCountResponse(val count: Int?)
