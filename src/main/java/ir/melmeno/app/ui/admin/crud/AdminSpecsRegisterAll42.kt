/*
 * Opens an item's public page through openUrl. The address is built on a fixed site base from the
 * constructor's kind, followed by the object's _id and then its slug, in that path order.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.openUrl

internal class AdminSpecsRegisterAll42(private val kind: String) : (Activity, JsonObject) -> Unit {
    override fun invoke(a: Activity, it: JsonObject) {
        openUrl(a, "https://academy.example/$kind/${it.str("_id")}/${it.str("slug")}")
    }
}
