/*
 * Opens an item's fileUrl from the given activity, after AdminSpecs.abs turns it into an absolute
 * address.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.openUrl

internal object OpenFile : (Activity, JsonObject) -> Unit {
    override fun invoke(a: Activity, it: JsonObject) {
        a.openUrl(AdminSpecs.abs(it.str("fileUrl")))
    }
}
