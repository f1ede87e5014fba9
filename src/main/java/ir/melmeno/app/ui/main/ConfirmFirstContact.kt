/*
 * Sends a first-contact confirmation or rejection to the server, shows a toast, then reloads the
 * home fragment.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import com.google.gson.JsonObject

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

internal suspend fun confirmFirstContact(context: Context, fc: JsonObject, confirmed: Boolean, fragment: HomeFragment) {
    Api.put(context, "api/student/first-contact/${fc.str("id")}", json("confirmed" to confirmed))
    toast(context, "ثبت شد")
    // The reload happens only after the suspending PUT call has returned.
    fragment.load()
}
