/*
 * Builds a one-line summary of a message from its type, its text and an optional advisor name.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal object MessageSummary : (JsonObject) -> String {
    /**
     * Voice and video messages show a fixed label instead of their text. The advisor suffix is
     * added after any branch, but only when advisorName is not blank.
     */
    override fun invoke(it: JsonObject) = when (it.str("type")) {
        "voice" -> "🎙 صوتی"
        "video" -> "🎬 ویدیو"
        else -> it.str("message")
    } + if (it.str("advisorName").isNotBlank()) " · مشاور: ${it.str("advisorName")}" else ""
}
