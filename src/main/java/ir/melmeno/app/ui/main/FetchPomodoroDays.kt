/*
 * Suspending GET of pomodoro days; Api.get's ApiResult is passed straight back to the caller.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

internal suspend fun fetchPomodoroDays(context: Context): ApiResult =
        Api.get(context, "api/pomodoro/days")
