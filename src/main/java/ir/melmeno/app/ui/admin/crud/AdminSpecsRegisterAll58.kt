/*
 * Builds subtitle text from the object's field string, then a fixed gallery label, then the
 * gallery array's element count passed through fa.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll58 : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String =
        it.str("field") + " · گالری: " + it.arr("gallery").size().fa()
}
