/*
 * Produces a Persian type label for a question object, with fixed labels for written and voice and
 * an option-count label otherwise.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.arr
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll154 : (JsonObject) -> String {
    override fun invoke(q: JsonObject): String {
            val type = q.str("type")
            // Any other type value, including a blank one, falls to the else branch, which counts
            // the options array.
            return when (type) {
                "written" -> "تشریحی"
                "voice" -> "صوتی"
                else -> "تستی · ${fa(q.arr("options").size())} گزینه"
            }
        } }
