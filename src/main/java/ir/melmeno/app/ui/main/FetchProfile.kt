package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

/**
 * Suspending GET; the caller handles the returned ApiResult itself.
 */
internal suspend fun fetchProfile(context: Context): ApiResult =
        Api.get(context, "api/student/profile")
