/*
 * Builds a one-line exam summary and passes the whole joined text through fa().
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object SummaryLine : (JsonObject) -> String {
    /**
     * Month and year are first joined with a space, then every blank part is dropped before the
     * dot join. For example, an item with only subject and year gives "subject · year".
     */
    override fun invoke(it: JsonObject) = listOf(
        it.str("examType"), it.str("field"), it.str("subject"),
        listOf(it.str("month"), it.str("year")).filter { s -> s.isNotBlank() }.joinToString(" "),
    ).filter { s -> s.isNotBlank() }.joinToString(" · ").fa()
}
