/*
 * Builds a one-line summary of category, view count and short creation date, drops blank parts and
 * joins the rest with " · ". The views part always carries its eye prefix, so it is never dropped.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.int
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll48 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String =
        listOf(
            it.str("category"),
            "👁 " + it.int("views", 0).fa(),
            AdminSpecs.faDateShort(it.str("createdAt"))
        ).filter { s -> s.isNotBlank() }
            .joinToString(" · ")
}
