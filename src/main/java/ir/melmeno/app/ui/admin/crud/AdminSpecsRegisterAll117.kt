/*
 * Builds the relative approve path under api/jobs from the record's _id string.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll117: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "api/jobs/${it.str("_id")}/approve"
}
