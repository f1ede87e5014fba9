/*
 * Holds one advisor's profile as an immutable value: identity, field of work, level and capacity,
 * media links, bio and rating figures.
 */
package ir.melmeno.app.network.model

/**
 * Only _id is non-null, so any other field may be absent and callers must supply their own
 * fallback.
 */
data class PublicAdvisor(
    val _id: String,
    val name: String?,
    val gender: String?,
    val workField: String?,
    val field: String?,
    val advisorLevel: Int?,
    val extraCapacity: Int?,
    val studentsCount: Int?,
    val profilePhoto: String?,
    val introVideoUrl: String?,
    val bio: String?,
    val konkurExperience: String?,
    val surveyRatingAvg: Double?,
    val advisorRating: Double?,
    val reviewCount: Int?,
)
