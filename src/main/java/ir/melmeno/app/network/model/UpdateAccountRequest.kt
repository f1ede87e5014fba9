/*
 * Groups account fields; email, birthDate, province and city are required, and only schoolType may
 * be null.
 */
package ir.melmeno.app.network.model

data class UpdateAccountRequest(
    val email: String,
    val birthDate: String,
    val province: String,
    val city: String,
    val schoolType: String?
)
