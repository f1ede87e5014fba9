/*
 * Builds the toggle path, e.g. id 7 gives api/testimonials/7/toggle.
 */
package ir.melmeno.app.ui.admin.crud

private val TestimonialTogglePath: (String) -> String = { id -> "api/testimonials/" + id + "/toggle" }
