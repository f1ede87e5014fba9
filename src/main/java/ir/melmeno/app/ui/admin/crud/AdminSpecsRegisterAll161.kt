/*
 * True only when the attachment field equals one fixed Persian string; any other value gives
 * false.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll161 : (JsonObject) -> Boolean {
    override fun invoke(b: JsonObject) = b.str("attachment") == "دارد" }
