/*
 * Holds an advisor's profile, including a nullable list of students; only _id is non-null, so
 * every other field may be absent.
 */
package ir.melmeno.app.network.model

data class AdvisorProfile(
    val _id: String,
    val name: String?,
    val phone: String?,
    val advisorLevel: Int?,
    val extraCapacity: Int?,
    val students: List<AdvisorStudentSummary>?,
    val surveyRatingAvg: Double?,
    val surveyRatingCount: Int?,
    val advisorRating: Double?,
    val cardNumber: String?,
    val shebaNumber: String?
)
