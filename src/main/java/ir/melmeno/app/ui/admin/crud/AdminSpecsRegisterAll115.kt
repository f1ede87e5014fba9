/*
 * Opens a record's job view by handing the activity and the record to AdminSpecs.showJob.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity

import com.google.gson.JsonObject

internal object AdminSpecsRegisterAll115: (Activity, JsonObject) -> Unit {
    override fun invoke(a: Activity, it: JsonObject) {
        AdminSpecs.showJob(a, it)
    }

}
