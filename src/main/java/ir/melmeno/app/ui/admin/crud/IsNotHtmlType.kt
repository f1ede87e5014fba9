/*
 * True for every item whose type string is anything but html.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val IsNotHtmlType: (JsonObject) -> Boolean = { item -> item.str("type") != "html" }
