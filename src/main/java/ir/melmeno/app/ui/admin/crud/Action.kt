/*
 * Describes one action on a JSON record, with its label, request URL, body and visibility computed
 * from that record, plus optional confirmation, prompt keys or a click handler.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import com.google.gson.JsonObject

/**
 * Unless overridden, the method is PUT, the URL is empty and every record shows the action.
 */
class Action(
    val label: (JsonObject) -> String,
    val url: (JsonObject) -> String = { "" },
    val method: String = "PUT",
    val body: ((JsonObject) -> JsonObject)? = null,
    val confirm: String? = null,
    val visible: (JsonObject) -> Boolean = { true },
    val prompt: String? = null,
    val promptKey: String = "note",
    val promptNumberKey: String? = null,
    val onClick: ((Activity, JsonObject) -> Unit)? = null,
)
