/*
 * Returns AdminSpecs.window computed for the object, passed through fa before it is returned.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll4 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = AdminSpecs.window(it).fa()
}
