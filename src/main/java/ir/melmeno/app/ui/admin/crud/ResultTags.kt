/*
 * Builds the colored tags for an exam: an inactive marker, an answers marker and a view count.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.ui.widget.fa

internal object ResultTags : (JsonObject) -> List<Pair<String, Int>> {
    /**
     * listOfNotNull drops the null branches, so the list holds one to three pairs and the view
     * count is always last. For example, an inactive exam with answers gets all three tags.
     */
    override fun invoke(it: JsonObject) = listOfNotNull(
        if (it.bool("isActive")) null else "غیرفعال" to R.color.colorTextMuted,
        if (it.bool("hasAnswers")) "با پاسخنامه" to R.color.colorGreen else null,
        "👁 ${it.int("views").fa()}" to R.color.colorTextSecondary,
    )
}
