/*
 * Reads the item's coverImage string through the shared str helper.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val CoverImageField: (JsonObject) -> String = { item -> item.str("coverImage") }
