/*
 * Passes only records whose status is exactly pending; all others are excluded.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll121: (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean = it.str("status") == "pending"
}
