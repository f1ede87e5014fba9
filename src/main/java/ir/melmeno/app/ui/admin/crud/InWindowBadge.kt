/*
 * Gives no badge when the inWindow key is absent; otherwise one label, paired with the green
 * colour when inWindow is true or the muted text colour when false.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.bool

private val InWindowBadge: (JsonObject) -> List<Pair<String, Int>> = {
    item -> if (item.has("inWindow"))
        listOf(if (item.bool("inWindow")) "در بازه\u200cی نمایش" to R.color.colorGreen
               else "خارج از بازه" to R.color.colorTextMuted)
    else emptyList()
}
