/*
 * Returns the question field of a record as read by str.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val L28: (JsonObject) -> String = { str(it, "question") }
