/*
 * Builds api/public-faq/<key>, the public FAQ item path, for the given key.
 */
package ir.melmeno.app.ui.admin.crud

private val L22: (String) -> String = { "api/public-faq/$it" }
