/*
 * Returns the object's imageUrl string unchanged and reads no other field.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll5 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = it.str("imageUrl")
}
