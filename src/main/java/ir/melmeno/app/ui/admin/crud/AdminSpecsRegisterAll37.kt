/*
 * Builds an item's publish endpoint path from the constructor's kind and the object's _id, as
 * api/<kind>/<_id>/publish.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal class AdminSpecsRegisterAll37(private val kind: String) : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = "api/$kind/${it.str("_id")}/publish"
}
