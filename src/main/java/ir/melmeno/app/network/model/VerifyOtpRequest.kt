/*
 * Pairs a phone number with a code; both are required non-null strings.
 */
package ir.melmeno.app.network.model

data class VerifyOtpRequest(
    val phone: String,
    val code: String
)
