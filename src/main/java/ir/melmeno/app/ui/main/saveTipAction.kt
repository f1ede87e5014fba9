/*
 * Saves the daily tip by posting its _id as tipId, then shows a toast with a confirmation or the
 * response message.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import com.google.gson.JsonObject

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

/** ذخیرهٔ نکتهٔ روز. */
suspend fun saveTipAction(context: Context, tip: JsonObject) {
    val body = json("tipId" to tip.str("_id"))
    // The call suspends until the POST completes, so the toast reflects that request's result.
    val r = Api.post(context, "api/daily-tip/save", body)
    toast(context, if (r.ok) "نکته ذخیره شد" else r.message)
}
