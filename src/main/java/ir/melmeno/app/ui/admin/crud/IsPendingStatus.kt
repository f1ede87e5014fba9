/*
 * Tests whether status reads pending, by plain string equality only.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsPendingStatus: (JsonObject) -> Boolean = { item -> item.str("status") == "pending" }
