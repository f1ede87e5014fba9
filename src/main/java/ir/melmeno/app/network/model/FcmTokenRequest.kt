package ir.melmeno.app.network.model

/**
 * Body of POST api/auth/fcm-token.
 */
data class FcmTokenRequest(
    val token: String
)
