/*
 * Groups a message, a token and a UserSummary, any of which may be null.
 */
package ir.melmeno.app.network.model

data class LoginResponse(
    val message: String?,
    val token: String?,
    val user: UserSummary?
)
