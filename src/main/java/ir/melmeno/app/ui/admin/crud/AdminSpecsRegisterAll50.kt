/*
 * Produces status badges as pairs of text and color resource. There is always one badge for
 * published or draft, in green or orange. A pin badge in the light primary color is added only
 * when the object is pinned. listOfNotNull drops the missing pin entry, so the list holds one or
 * two items.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.bool

internal object AdminSpecsRegisterAll50 : (JsonObject) -> List<Pair<String, Int>> {
    override fun invoke(it: JsonObject): List<Pair<String, Int>> =
        listOfNotNull(
            if (it.bool("published"))
                "منتشرشده" to R.color.colorGreen
            else "پیش\u200cنویس" to R.color.colorOrange,
            if (it.bool("pinned"))
                "📌 سنجاق" to R.color.colorPrimaryLight
            else null
        )
}
