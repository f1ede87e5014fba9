/*
 * Compares the item's status string with pending, matching case exactly.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsPendingCheckUnused: (JsonObject) -> Boolean = { item: JsonObject -> item.str("status") == "pending" }
