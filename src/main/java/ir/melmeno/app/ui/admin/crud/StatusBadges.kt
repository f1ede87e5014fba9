/*
 * Maps a status to a list of zero or one colored badges.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.str

internal object StatusBadges : (JsonObject) -> List<Pair<String, Int>> {
    /**
     * Unlike ExamResult, any status other than pending or rejected, including approved, gets no
     * badge at all.
     */
    override fun invoke(it: JsonObject): List<Pair<String, Int>> = when (it.str("status")) {
        "pending" -> listOf("⏳ در انتظارِ بررسی" to R.color.colorOrange)
        "rejected" -> listOf("رد شده" to R.color.colorRed)
        else -> emptyList()
    }
}
