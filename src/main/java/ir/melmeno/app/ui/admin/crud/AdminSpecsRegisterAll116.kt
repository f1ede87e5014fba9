/*
 * Returns the same fixed action label for any record passed in.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll116: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "✅ تأیید و ساختِ حساب"

}
