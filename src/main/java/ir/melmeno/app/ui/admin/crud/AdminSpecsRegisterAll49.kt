/*
 * Returns the object's coverImage string unchanged and reads no other field.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll49 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return it.str("coverImage")
    }
}
