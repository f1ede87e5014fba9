/*
 * Picks the link label when the link field has any non-whitespace text. Otherwise it picks the
 * file label.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

/** برچسب: لینک یا فایل */
internal object LinkOrFile : (JsonObject) -> String {
    override fun invoke(it: JsonObject) = if (it.str("link").isNotBlank()) "🔗 لینک" else "▶️ فایل"
}
