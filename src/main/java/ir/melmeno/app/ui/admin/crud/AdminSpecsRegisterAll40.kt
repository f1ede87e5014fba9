/*
 * Returns one fixed view label and ignores the object it is given.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll40 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return "🌐 مشاهده"
    }
}
