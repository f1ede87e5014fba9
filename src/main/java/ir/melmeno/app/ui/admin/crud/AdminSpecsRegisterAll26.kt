/*
 * Builds the FAQ item path, e.g. "4" gives api/faq/4.
 */
package ir.melmeno.app.ui.admin.crud

private val L26: (String) -> String = { "api/faq/$it" }
