/*
 * Shows the job view through AdminSpecs.showJob when the context is an Activity; otherwise it does
 * nothing.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import android.content.Context

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll125: (Context, JsonObject) -> Unit {
    override fun invoke(c: Context, it: JsonObject) {
        (c as? Activity)?.let { a -> AdminSpecs.showJob(a, it) }
    }

}
