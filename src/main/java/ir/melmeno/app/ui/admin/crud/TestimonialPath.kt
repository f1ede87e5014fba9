/*
 * Forms the testimonial resource path by appending the id directly.
 */
package ir.melmeno.app.ui.admin.crud

private val TestimonialPath: (String) -> String = { id -> "api/testimonials/" + id }
