/*
 * Builds a letter subtitle: the number and date are passed through fa together, then a kind label
 * is chosen by whether template equals company.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll166 : (JsonObject) -> String {
    override fun invoke(b: JsonObject): String {
            val kind = if (b.str("template") == "company") "شرکت" else "مؤسسه"
            return fa("شماره ${b.str("number")} · ${b.str("date")}") + " · " + kind
        } }
