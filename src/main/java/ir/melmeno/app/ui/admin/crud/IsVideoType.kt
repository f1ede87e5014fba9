/*
 * True only when the item's type string equals video exactly.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsVideoType: (JsonObject) -> Boolean = { item -> item.str("type") == "video" }
