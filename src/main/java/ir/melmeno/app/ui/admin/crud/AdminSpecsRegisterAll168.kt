/*
 * Opens the record's pdfUrl, passed through AdminSpecs.abs, using the given Android context.
 */
package ir.melmeno.app.ui.admin.crud

import android.content.Context
import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.openUrl

private val L168: (Context, JsonObject) -> Unit = { c, it -> openUrl(c, AdminSpecs.abs(str(it, "pdfUrl"))) }
