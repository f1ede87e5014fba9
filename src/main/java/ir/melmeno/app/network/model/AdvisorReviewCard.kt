/*
 * Holds one review of an advisor: the student's comment, rating figures, like and dislike counts,
 * and admin and advisor replies.
 */
package ir.melmeno.app.network.model

data class AdvisorReviewCard(
    val _id: String,
    val student: NameOnly?,
    val comment: String?,
    val avgRating: Double?,
    val ratingCount: Int?,
    val myRating: Int?,
    val likesCount: Int?,
    val dislikesCount: Int?,
    val myLike: Boolean?,
    val myDislike: Boolean?,
    val adminReply: String?,
    val advisorReply: String?
)
