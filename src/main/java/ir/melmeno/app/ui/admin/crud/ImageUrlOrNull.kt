/*
 * Yields the imageUrl value, or null when that value is blank, so blank URLs count as no image.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

val ImageUrlOrNull: (JsonObject) -> String? = { it.str("imageUrl").takeIf(String::isNotBlank) }
