/*
 * Builds the pin endpoint path from kind and _id; for example, kind "blog" and _id "7" give
 * api/blog/7/pin.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal class AdminSpecsRegisterAll39(private val kind: String) : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = "api/$kind/${it.str("_id")}/pin"
}
