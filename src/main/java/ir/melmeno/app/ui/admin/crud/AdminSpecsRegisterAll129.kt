/*
 * Builds the relative approve path under api/verification from the record's _id.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll129: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "api/verification/${it.str("_id")}/approve"
}
