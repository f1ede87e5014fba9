/*
 * Returns the record's question field as read through str.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val L24: (JsonObject) -> String = { str(it, "question") }
