/*
 * Builds the review path by placing the item's _id between testimonials and review.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val TestimonialReviewUrl: (JsonObject) -> String = { item -> "api/testimonials/" + item.str("_id") + "/review" }
