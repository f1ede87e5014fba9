/*
 * Builds the advisor-exam reject endpoint path by placing the record's _id between fixed segments.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

val AdvisorRejectPath: (JsonObject) -> String = { "api/advisor-exam/" + it.str("_id") + "/reject" }
