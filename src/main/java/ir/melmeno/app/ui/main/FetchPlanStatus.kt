/*
 * Suspending GET of the student plan status; no parsing or error handling happens here.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

internal suspend fun fetchPlanStatus(context: Context): ApiResult =
        Api.get(context, "api/student/plan-status")
