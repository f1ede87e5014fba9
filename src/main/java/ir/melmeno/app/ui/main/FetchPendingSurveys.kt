package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/**
 * File-private GET; the caller interprets the ApiResult, since nothing checks it here.
 */
private suspend fun fetchPendingSurveys(context: Context): ApiResult =
        Api.get(context, "api/survey/my-pending")
