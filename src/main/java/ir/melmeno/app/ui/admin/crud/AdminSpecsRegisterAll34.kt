/*
 * Returns an empty list when isActive is true, otherwise one label paired with colorTextMuted.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.bool

private val L34: (JsonObject) -> List<Pair<String, Int>> = { if (bool(it, "isActive")) emptyList() else listOf("غیرفعال" to R.color.colorTextMuted) }
