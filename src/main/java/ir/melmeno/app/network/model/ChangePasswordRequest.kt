/*
 * Pairs the current and the new password as two required strings.
 */
package ir.melmeno.app.network.model

data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)
