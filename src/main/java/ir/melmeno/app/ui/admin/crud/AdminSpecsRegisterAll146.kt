/*
 * Predicate that is true only when the object's type string is exactly multiple_choice.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll146 : (JsonObject) -> Boolean {
    override fun invoke(q: JsonObject) = q.str("type") == "multiple_choice" }
