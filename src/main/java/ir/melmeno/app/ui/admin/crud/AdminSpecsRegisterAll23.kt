/*
 * Builds the public FAQ toggle path, e.g. "5" gives api/public-faq/5/toggle.
 */
package ir.melmeno.app.ui.admin.crud

private val L23: (String) -> String = { "api/public-faq/$it/toggle" }
