/*
 * Returns one fixed gallery label regardless of the object passed in.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object MajorGalleryLabel : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return "🖼 گالری"
    }
}
