package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/** GET api/pomodoro/today-plan — برنامهٔ امروز. */
suspend fun fetchPomodoroTodayPlan(context: Context): ApiResult =
    Api.get(context, "api/pomodoro/today-plan")
