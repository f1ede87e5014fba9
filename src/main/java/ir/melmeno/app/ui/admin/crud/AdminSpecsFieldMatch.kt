/*
 * Predicate that is true when the object's "field" string equals the value given at construction.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal class AdminSpecsFieldMatch(private val f: String) : (JsonObject) -> Boolean {
    override fun invoke(x: JsonObject): Boolean = x.str("field") == f
}
