/*
 * Suspending GET of pending first-contact records; the caller parses and checks the ApiResult.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

internal suspend fun fetchFirstContactPending(context: Context): ApiResult =
        Api.get(context, "api/student/first-contact/pending")
