/*
 * True only when status is exactly pending; any other value, including a different case, gives
 * false.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll118: (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean = it.str("status") == "pending"
}
