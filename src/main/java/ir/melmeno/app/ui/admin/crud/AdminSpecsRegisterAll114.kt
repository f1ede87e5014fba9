/*
 * Returns one fixed label for every record; the input is ignored.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll114: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "📄 جزئیات"

}
