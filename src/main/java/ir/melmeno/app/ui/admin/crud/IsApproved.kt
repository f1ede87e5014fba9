/*
 * True only when the item's status string equals approved exactly.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsApproved: (JsonObject) -> Boolean = { item: JsonObject -> item.str("status") == "approved" }
