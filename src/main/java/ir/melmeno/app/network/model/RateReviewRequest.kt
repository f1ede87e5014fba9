/*
 * Request body holding a star rating; no range is checked here.
 */
package ir.melmeno.app.network.model

data class RateReviewRequest(
    val stars: Int
)
