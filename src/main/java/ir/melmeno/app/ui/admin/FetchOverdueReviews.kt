/*
 * Requests the overdue reviews path through Api.get and returns its ApiResult unchanged.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

internal suspend fun fetchOverdueReviews(activity: AdminMainActivity): ApiResult =
    Api.get(activity, "api/schedule/admin/overdue-reviews")
