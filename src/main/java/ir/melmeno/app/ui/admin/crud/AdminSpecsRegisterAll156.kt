/*
 * Seeds an object with defaults, type multiple_choice and active true, replacing any values
 * already stored under those keys.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll156 : (JsonObject) -> Unit {
    override fun invoke(b: JsonObject) {
            b.addProperty("type", "multiple_choice")
            b.addProperty("active", true)
        } }
