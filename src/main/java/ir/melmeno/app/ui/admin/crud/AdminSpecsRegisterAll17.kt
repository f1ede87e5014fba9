/*
 * Builds the stories toggle path, e.g. "7" gives api/stories/7/toggle.
 */
package ir.melmeno.app.ui.admin.crud

private val L17: (String) -> String = { "api/stories/$it/toggle" }
