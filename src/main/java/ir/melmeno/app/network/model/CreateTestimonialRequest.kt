/*
 * Immutable payload holding a testimonial's type and message, both as non-null strings.
 */
package ir.melmeno.app.network.model

data class CreateTestimonialRequest(
    val type: String,
    val message: String
)
