/*
 * Builds the public FAQ item path, e.g. "5" gives api/public-faq/5.
 */
package ir.melmeno.app.ui.admin.crud

private val L21: (String) -> String = { "api/public-faq/$it" }
