/*
 * Builds api/faq/<key>, the FAQ item path, for the given key.
 */
package ir.melmeno.app.ui.admin.crud

private val L27: (String) -> String = { "api/faq/$it" }
