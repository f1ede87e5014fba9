/*
 * One testimonial with a required _id; its type, message, status and createdAt may be null.
 */
package ir.melmeno.app.network.model

data class TestimonialItem(
    val _id: String,
    val type: String?,
    val message: String?,
    val status: String?,
    val createdAt: String?
)
