/*
 * Shows defaultPoints, formatted by fa, after a fixed Persian label.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.int
import ir.melmeno.app.ui.widget.fa

private val L33: (JsonObject) -> String = { "امتیاز: ${fa(int(it, "defaultPoints"))}" }
