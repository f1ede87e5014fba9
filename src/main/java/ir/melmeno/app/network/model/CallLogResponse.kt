/*
 * Holds a reply whose only field is an optional message string.
 */
package ir.melmeno.app.network.model

data class CallLogResponse(
    val message: String?
)
