/*
 * Gives a fixed file label and ignores every field of the JSON object it receives.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

/** برچسبِ ثابتِ فایل */
internal object FileLabel : (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "📄 فایل"
}
