/*
 * Immutable payload that pairs an advisor id with the review comment text; both are required.
 */
package ir.melmeno.app.network.model

data class CreateReviewRequest(
    val advisorId: String,
    val comment: String
)
