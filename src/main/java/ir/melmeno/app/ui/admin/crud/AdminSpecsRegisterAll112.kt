/*
 * Builds a one-line summary of a record from its university field and name, its contact phone
 * passed through fa(), and AdminSpecs.faDateShort of createdAt.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll112: (JsonObject) -> String {
    /**
     * Missing values become empty strings and blank parts are then dropped, so no stray separators
     * appear.
     */
    override fun invoke(it: JsonObject) = buildList {
        add(it.obj("education")?.str("universityField") ?: "")
        add(it.obj("education")?.str("universityName") ?: "")
        add((it.obj("additional") ?.str("contactPhone")?:"").fa())
        add(AdminSpecs.faDateShort(it.str("createdAt")))
    }.filter { x -> x.isNotBlank() }.joinToString(" · ")

}
