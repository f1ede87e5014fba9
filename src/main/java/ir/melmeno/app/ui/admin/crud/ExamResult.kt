/*
 * Turns a submission's status into exactly one label, paired with a color resource id.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.int
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object ExamResult : (JsonObject) -> List<Pair<String, Int>> {
    /**
     * Every branch yields a pair, so listOfNotNull always returns a single element. Any status
     * other than approved or rejected gets the orange waiting label. Only approved shows
     * pointsAwarded, formatted through fa().
     */
    override fun invoke(it: JsonObject) = listOfNotNull(
        when (it.str("status")) {
            "approved" -> "✅ تأیید · ${it.int("pointsAwarded").fa()} امتیاز" to R.color.colorGreen
            "rejected" -> "❌ رد" to R.color.colorRed
            else -> "⏳ در انتظار" to R.color.colorOrange
        }
    )
}
