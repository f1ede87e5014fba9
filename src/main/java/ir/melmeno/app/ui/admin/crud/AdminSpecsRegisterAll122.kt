/*
 * Another exact pending-status test, true only for that one status string.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll122: (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean = it.str("status") == "pending"
}
