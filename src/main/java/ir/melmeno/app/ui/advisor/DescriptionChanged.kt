/*
 * Writes each edited description straight into the part's JSON object.
 */
package ir.melmeno.app.ui.advisor

import com.google.gson.JsonObject

class DescriptionChanged(private val p: JsonObject) : (String) -> Unit {
    override fun invoke(it: String) { p.addProperty("description", it) }
}
