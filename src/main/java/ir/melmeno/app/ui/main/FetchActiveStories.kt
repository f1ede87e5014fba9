/*
 * Suspending GET of active stories; the ApiResult goes back to the caller unchecked.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

internal suspend fun fetchActiveStories(context: Context): ApiResult =
        Api.get(context, "api/stories/active")
