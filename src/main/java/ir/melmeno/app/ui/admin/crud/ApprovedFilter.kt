/*
 * Keeps only JSON items whose status field equals approved.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

val ApprovedFilter: (JsonObject) -> Boolean = { str(it, "status") == "approved" }
