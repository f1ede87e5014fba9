/*
 * Chooses a pin-action label from the object's pinned flag: the unpin wording when true, the pin
 * wording otherwise.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.bool

internal object AdminSpecsRegisterAll38 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return if (it.bool("pinned")) "📌 برداشتنِ سنجاق" else "📌 سنجاق"
    }
}
