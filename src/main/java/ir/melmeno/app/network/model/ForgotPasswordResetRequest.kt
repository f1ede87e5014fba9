/*
 * Carries phone, code and newPassword together, all three as required non-null strings.
 */
package ir.melmeno.app.network.model

data class ForgotPasswordResetRequest(
    val phone: String,
    val code: String,
    val newPassword: String
)
