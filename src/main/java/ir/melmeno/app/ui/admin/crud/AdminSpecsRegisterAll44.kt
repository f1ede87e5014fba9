/*
 * True when the object's published flag reads false, which is the opposite of
 * AdminSpecsRegisterAll43.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.bool

internal object AdminSpecsRegisterAll44 : (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean {
        return !it.bool("published")
    }
}
