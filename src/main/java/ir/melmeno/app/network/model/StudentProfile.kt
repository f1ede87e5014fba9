/*
 * Carries one student's profile; every field is nullable, and advisorId holds an AdvisorSummary
 * object rather than a plain string.
 */
package ir.melmeno.app.network.model

data class StudentProfile(
    val _id: String?,
    val name: String?,
    val phone: String?,
    val role: String?,
    val advisorId: AdvisorSummary?,
    val profilePhoto: String?,
    val nationalId: String?,
    val grade: String?,
    val field: String?,
    val birthDate: String?,
    val email: String?,
    val province: String?,
    val city: String?,
    val schoolType: String?,
)
