/*
 * Returns the same fixed PDF label for every object, ignoring its contents.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object LetterPdfLabel : (JsonObject) -> String {
    override fun invoke(b: JsonObject) = "📄 PDF" }
