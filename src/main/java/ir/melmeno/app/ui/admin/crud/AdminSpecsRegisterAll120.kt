/*
 * Builds the relative reject path under api/jobs from the record's _id.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll120: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "api/jobs/${it.str("_id")}/reject"
}
