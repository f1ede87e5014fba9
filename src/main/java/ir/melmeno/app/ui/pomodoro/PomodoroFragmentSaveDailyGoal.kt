/*
 * Sends the current daily goal to the settings endpoint without checking the response.
 */
package ir.melmeno.app.ui.pomodoro

import android.content.Context
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import kotlin.jvm.internal.Ref

internal suspend fun PomodoroFragment.saveDailyGoal(c: Context, goal: Ref.IntRef) {
    Api.put(c, "api/pomodoro/settings", json("dailyGoal" to goal.element))
}
