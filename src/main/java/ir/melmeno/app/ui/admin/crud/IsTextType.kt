/*
 * True only when the item's type string equals text exactly.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsTextType: (JsonObject) -> Boolean = { item -> item.str("type") == "text" }
