/*
 * Pairs a required id with an optional advisor, student, comment and creation time, reusing
 * NameOnly for both people.
 */
package ir.melmeno.app.network.model

data class PendingReview(
    val _id: String,
    val advisor: NameOnly?,
    val student: NameOnly?,
    val comment: String?,
    val createdAt: String?
)
