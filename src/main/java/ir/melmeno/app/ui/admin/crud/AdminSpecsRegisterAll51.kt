/*
 * Sets the object's category to the first BLOG_CATS entry unless isNews was true at construction,
 * in which case the object is left untouched.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal class AdminSpecsRegisterAll51(private val isNews: Boolean) : (JsonObject) -> Unit {
    override fun invoke(obj: JsonObject) {
        if (!isNews) obj.addProperty("category", AdminSpecs.BLOG_CATS[0])
    }
}
