/*
 * Returns the same fixed Persian title string whatever object is passed in.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll158 : (JsonObject) -> String {
    override fun invoke(b: JsonObject) = "تعدادِ سوال\u200cها در هر آزمون" }
