package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/**
 * Private to this file; returns Api.get's ApiResult as-is to the caller.
 */
private suspend fun fetchInstantConsultStatus(context: Context): ApiResult =
        Api.get(context, "api/instant-consult/my-status")
