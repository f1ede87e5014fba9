/*
 * Reads the pdfUrl field, passes it through AdminSpecs.abs, and hands the result with the activity
 * to openUrl.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity

import com.google.gson.JsonObject

import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.openUrl

internal object OpenLetterPdf : (Activity, JsonObject) -> Unit {
    override fun invoke(a: Activity, b: JsonObject) { openUrl(a, AdminSpecs.abs(b.str("pdfUrl"))) } }
