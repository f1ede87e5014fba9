package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/**
 * Returns Api.get's ApiResult as-is to the caller.
 */
internal suspend fun fetchInstantConsultStatus(context: Context): ApiResult =
        Api.get(context, "api/instant-consult/my-status")
