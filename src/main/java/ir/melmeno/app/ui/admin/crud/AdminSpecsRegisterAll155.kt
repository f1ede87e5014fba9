/*
 * Returns label and color-resource badge pairs: none when active is true, and one muted-color
 * Persian badge when active is false.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.R
import ir.melmeno.app.network.bool

internal object AdminSpecsRegisterAll155 : (JsonObject) -> List<Pair<String, Int>> {
    override fun invoke(q: JsonObject): List<Pair<String, Int>> =
            if (q.bool("active")) emptyList() else listOf("غیرفعال" to R.color.colorTextMuted) }
