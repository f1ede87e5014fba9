/*
 * Uses the subject field as the title; when it is blank or whitespace, a Persian label built from
 * the number field is used instead.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll165 : (JsonObject) -> String {
    override fun invoke(b: JsonObject) = b.str("subject").ifBlank { "نامه\u200cی شماره\u200cی ${b.str("number")}" } }
