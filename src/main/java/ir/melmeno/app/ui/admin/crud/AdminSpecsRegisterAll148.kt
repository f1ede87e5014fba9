/*
 * Matches multiple-choice entries by comparing the type string to multiple_choice and returning
 * the Boolean result.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll148 : (JsonObject) -> Boolean {
    override fun invoke(q: JsonObject) = q.str("type") == "multiple_choice" }
