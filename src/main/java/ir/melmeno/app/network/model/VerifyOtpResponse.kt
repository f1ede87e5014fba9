/*
 * Returns a message and verifiedToken; both are nullable, so a missing token needs handling.
 */
package ir.melmeno.app.network.model

data class VerifyOtpResponse(
    val message: String?,
    val verifiedToken: String?
)
