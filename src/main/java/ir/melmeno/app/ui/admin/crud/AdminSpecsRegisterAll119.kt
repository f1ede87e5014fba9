/*
 * Returns one fixed reject label, whichever record is passed.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll119: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "❌ رد"

}
