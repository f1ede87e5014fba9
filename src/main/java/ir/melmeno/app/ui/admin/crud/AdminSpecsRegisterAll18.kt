/*
 * Joins icon and title with a space, trimming any edge whitespace.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val L18: (JsonObject) -> String = { "${str(it,"icon")} ${str(it,"title")}".trim() }
