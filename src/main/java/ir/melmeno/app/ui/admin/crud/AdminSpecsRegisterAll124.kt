/*
 * True only for records whose status string equals rejected exactly, case-sensitive.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll124: (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject): Boolean = it.str("status") == "rejected"
}
