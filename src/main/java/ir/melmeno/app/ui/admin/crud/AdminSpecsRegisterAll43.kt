/*
 * Returns the object's published flag as is, with the same logic as AdminSpecsRegisterAll41.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.bool

internal object AdminSpecsRegisterAll43 : (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean {
        return it.bool("published")
    }
}
