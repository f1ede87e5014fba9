/*
 * Returns the same fixed reject label for every record, whatever its contents.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

val RejectLabel: (JsonObject) -> String = { "❌ رد" }
