/*
 * Builds the banner item path, e.g. "3" gives api/banner/3.
 */
package ir.melmeno.app.ui.admin.crud

private val L2: (String) -> String = { "api/banner/$it" }
