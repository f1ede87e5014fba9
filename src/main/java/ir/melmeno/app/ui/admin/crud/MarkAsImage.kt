/*
 * Changes the given object in place, setting its type property to image before it is used.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

val MarkAsImage: (JsonObject) -> Unit = { it.addProperty("type", "image") }
