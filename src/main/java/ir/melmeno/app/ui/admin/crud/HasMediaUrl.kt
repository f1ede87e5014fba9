/*
 * True when either the audioUrl or the videoUrl string is non-blank.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val HasMediaUrl: (JsonObject) -> Boolean = { item ->
    item.str("audioUrl").isNotBlank() || item.str("videoUrl").isNotBlank()
}
