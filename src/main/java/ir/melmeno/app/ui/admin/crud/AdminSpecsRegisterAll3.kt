/*
 * Builds the banner toggle path, e.g. "3" gives api/banner/3/toggle.
 */
package ir.melmeno.app.ui.admin.crud

private val L3: (String) -> String = { "api/banner/$it/toggle" }
