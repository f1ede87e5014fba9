/*
 * Formats the result of AdminSpecs.window for the record through fa.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.ui.widget.fa

private val L19: (JsonObject) -> String = { fa(AdminSpecs.window(it)) }
