package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/** GET api/daily-tip/today — نکتهٔ روز. */
suspend fun fetchDailyTip(context: Context): ApiResult =
    Api.get(context, "api/daily-tip/today")
