/*
 * True only when the item's type string equals html exactly.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsHtmlType: (JsonObject) -> Boolean = { item -> item.str("type") == "html" }
