package ir.melmeno.app.network.model

// ─────────────────────────────────────────────────────────────────────────────
// REQUEST PAYLOAD MODELS
// These are what the app sends to the server
// ─────────────────────────────────────────────────────────────────────────────

data class RequestOtpRequest(
    val phone: String
)
