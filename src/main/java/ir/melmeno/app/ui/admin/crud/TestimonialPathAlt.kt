/*
 * Joins the id onto the testimonials path, e.g. abc gives api/testimonials/abc.
 */
package ir.melmeno.app.ui.admin.crud

private val TestimonialPathAlt: (String) -> String = { id -> "api/testimonials/" + id }
