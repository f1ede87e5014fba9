/*
 * Maps a record's status to one label and colour pair: approved gets green, rejected gets red, and
 * any other or missing status gets the orange label.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.R
import ir.melmeno.app.network.str

internal object AdminSpecsRegisterAll113: (JsonObject) -> List<Pair<String, Int>> {
    /**
     * The single pair is wrapped in a list because the function's declared type returns a list.
     */
    override fun invoke(it: JsonObject) = when (it.str("status")) {
        "approved" -> "✅ تأییدشده" to R.color.colorGreen
        "rejected" -> "❌ ردشده" to R.color.colorRed
        else -> "⏳ در انتظار" to R.color.colorOrange
    }.let { p -> listOf(p) }

}
