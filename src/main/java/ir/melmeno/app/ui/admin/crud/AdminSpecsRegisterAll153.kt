/*
 * Returns the object's text field unchanged, for use as the question's display string.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll153 : (JsonObject) -> String {
    override fun invoke(q: JsonObject) = q.str("text") }
