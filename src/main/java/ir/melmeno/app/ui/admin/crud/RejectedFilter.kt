/*
 * Keeps only JSON items whose status field equals rejected.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

val RejectedFilter: (JsonObject) -> Boolean = { str(it, "status") == "rejected" }
