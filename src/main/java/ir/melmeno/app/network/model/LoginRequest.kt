package ir.melmeno.app.network.model

data class LoginRequest(
    val phone: String,
    val password: String
)
