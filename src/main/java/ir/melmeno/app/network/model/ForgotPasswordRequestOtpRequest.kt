/*
 * Carries only a phone number, as a required non-null string.
 */
package ir.melmeno.app.network.model

data class ForgotPasswordRequestOtpRequest(
    val phone: String
)
