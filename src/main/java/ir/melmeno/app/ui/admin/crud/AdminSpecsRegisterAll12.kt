/*
 * Takes AdminSpecs.window for the record and passes the resulting text through fa().
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll12: (JsonObject) -> String {
    override fun invoke(it: JsonObject) = AdminSpecs.window(it).fa()

}
