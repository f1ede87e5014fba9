/*
 * Maps an item's status to a single badge of text and color; any value besides approved or
 * rejected shows as pending.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.str

val StatusBadge: (JsonObject) -> List<Pair<String, Int>> = {
    listOf(when (str(it, "status")) {
        "approved" -> "✅ تأییدشده" to R.color.colorGreen
        "rejected" -> "❌ ردشده" to R.color.colorRed
        else -> "⏳ در انتظار" to R.color.colorOrange
    })
}
