/*
 * Returns one fixed approve label, the same for every record.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll128: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "✅ تأیید"

}
