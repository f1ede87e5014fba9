/*
 * Marks a new JSON object's type as text, which sends it to the else branch of MessageSummary,
 * where the message text itself is shown.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object TextTypeInit : (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        json.addProperty("type", "text")
    }
}
