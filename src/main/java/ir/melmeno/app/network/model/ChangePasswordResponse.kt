/*
 * Holds an optional message and an optional token, and either may be null.
 */
package ir.melmeno.app.network.model

data class ChangePasswordResponse(
    val message: String?,
    val token: String?
)
