package ir.melmeno.app.network.model

// ── Auth ────────────────────────────────────────────────────────────────────

data class ResetPasswordResponse(
    val message: String?,
    val tempPassword: String?
)
