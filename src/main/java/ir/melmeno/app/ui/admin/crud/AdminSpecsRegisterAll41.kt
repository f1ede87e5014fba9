/*
 * Returns the object's published flag unchanged, so it can be used as a predicate over items.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.bool

internal object AdminSpecsRegisterAll41 : (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean {
        return it.bool("published")
    }
}
