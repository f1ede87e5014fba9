/*
 * Holds registration-completion data: a verified token, profile fields, a password and a boolean
 * terms-acceptance flag.
 */
package ir.melmeno.app.network.model

data class CompleteRegisterRequest(
    val verifiedToken: String,
    val firstName:     String,
    val lastName:      String,
    val nationalId:    String,
    val password:      String,
    val grade:         String,
    val field:         String,
    val gender:        String,
    val acceptedTerms: Boolean
)
