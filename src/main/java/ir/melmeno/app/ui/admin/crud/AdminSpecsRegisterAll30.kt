/*
 * Builds the content type admin path, e.g. "2" gives api/content/admin/types/2.
 */
package ir.melmeno.app.ui.admin.crud

private val L30: (String) -> String = { "api/content/admin/types/$it" }
