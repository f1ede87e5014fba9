/*
 * Returns true just when the object's type field reads multiple_choice; every other type gives
 * false.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll147 : (JsonObject) -> Boolean {
    override fun invoke(q: JsonObject) = q.str("type") == "multiple_choice" }
