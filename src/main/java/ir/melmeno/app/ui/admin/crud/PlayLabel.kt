/*
 * Returns one fixed play label for any item, ignoring its content.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

private val PlayLabel: (JsonObject) -> String = { "\u25b6\ufe0f پخش" }
