/*
 * Builds api/content/admin/types/<key> for the given content type key.
 */
package ir.melmeno.app.ui.admin.crud

private val L31: (String) -> String = { "api/content/admin/types/$it" }
