/*
 * Receiver lambda that adds a field property with one fixed text value.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

private val FieldTrialSetter: JsonObject.() -> Unit =
    { addProperty("field", "تجربی") }
