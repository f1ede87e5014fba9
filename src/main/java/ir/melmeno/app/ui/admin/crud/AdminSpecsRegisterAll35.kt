/*
 * Sets isActive to true on the given body, replacing any existing value.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

private val L35: (JsonObject) -> Unit = { it.addProperty("isActive", true) }
