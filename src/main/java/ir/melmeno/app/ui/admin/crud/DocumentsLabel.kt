/*
 * Returns a fixed documents label; the record argument is never read.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object DocumentsLabel: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = "📎 مدارک"

}
