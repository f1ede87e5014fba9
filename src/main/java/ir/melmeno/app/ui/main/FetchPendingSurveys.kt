package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/**
 * Suspending GET; the caller interprets the ApiResult, since nothing checks it here.
 */
internal suspend fun fetchPendingSurveys(context: Context): ApiResult =
        Api.get(context, "api/survey/my-pending")
