/*
 * Suspending GET of the answer-sheet summary; the caller interprets the returned ApiResult.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiResult

internal suspend fun fetchAnswerSheetSummary(context: Context): ApiResult =
        Api.get(context, "api/answersheet/my-summary")
