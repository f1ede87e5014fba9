/*
 * Wraps a single message string, which may be null.
 */
package ir.melmeno.app.network.model

data class FcmTokenResponse(
    val message: String?
)
