/*
 * Keeps only JSON items whose status field equals pending.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

val PendingFilter: (JsonObject) -> Boolean = { str(it, "status") == "pending" }
