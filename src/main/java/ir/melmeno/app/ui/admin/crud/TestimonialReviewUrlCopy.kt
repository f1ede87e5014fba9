/*
 * Reads _id from the item, e.g. _id 42 maps to api/testimonials/42/review.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val TestimonialReviewUrlCopy: (JsonObject) -> String = { item ->
    "api/testimonials/" + item.str("_id") + "/review"
}
