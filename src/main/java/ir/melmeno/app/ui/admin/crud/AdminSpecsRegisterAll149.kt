/*
 * Predicate that accepts only objects whose type string equals written, compared case-sensitively.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll149 : (JsonObject) -> Boolean {
    override fun invoke(q: JsonObject) = q.str("type") == "written" }
