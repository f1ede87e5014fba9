/*
 * Submits one record's first-contact review through Api.put, then calls dismiss and activity.load
 * on success, or shows result.message as a toast.
 */
package ir.melmeno.app.ui.admin

import com.google.gson.JsonObject

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

/** @param dismiss runs after a successful submit, before reload. */
internal suspend fun submitFirstContactReview(
    activity: AdminMainActivity,
    r: JsonObject,
    dismiss: () -> Unit,
) {
    // For example, an _id of abc gives api/admin/first-contact/abc/review.
    val result: ApiResult = Api.put(activity, "api/admin/first-contact/" + r.str("_id") + "/review")
    if (result.ok) {
        dismiss()
        activity.load()
    } else toast(activity, result.message)
}
