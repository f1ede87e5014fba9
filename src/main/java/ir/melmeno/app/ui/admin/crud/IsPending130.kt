/*
 * True only when the record's status string equals exactly pending, case included.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

val IsPending130: (JsonObject) -> Boolean = { it.str("status") == "pending" }
