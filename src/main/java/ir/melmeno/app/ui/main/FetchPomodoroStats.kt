package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/**
 * Suspending call; no parsing or error handling happens in this function.
 */
internal suspend fun fetchPomodoroStats(context: Context): ApiResult =
        Api.get(context, "api/pomodoro/stats")
