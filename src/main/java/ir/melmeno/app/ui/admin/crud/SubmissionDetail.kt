/*
 * Builds a short submission summary: the advisor name, the content type name and a short date,
 * with the description on its own line after them.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str

/** خلاصه: مشاور · دسته · تاریخ + شرح */
internal object SubmissionDetail : (JsonObject) -> String {
    /**
     * Blank parts are dropped before joining, so a missing advisor leaves no stray separator. A
     * null advisor object becomes an empty string through orEmpty.
     */
    override fun invoke(it: JsonObject) = listOf(
        it.obj("advisor")?.str("name").orEmpty(),
        it.str("contentTypeName"),
        AdminSpecs.faDateShort(it.str("createdAt")),
    ).filter { s -> s.isNotBlank() }.joinToString(" · ") +
            if (it.str("description").isNotBlank()) "\n" + it.str("description") else ""
}
