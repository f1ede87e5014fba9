/*
 * Predicate that is true only for objects whose type string is exactly voice.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll150 : (JsonObject) -> Boolean {
    override fun invoke(q: JsonObject) = q.str("type") == "voice" }
