package ir.melmeno.app.ui.pomodoro

import android.content.Context
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import ir.melmeno.app.ui.widget.toast

// Reports the planned part as done; on success unlinks it from the state.
internal suspend fun PomodoroFragment.markPlanDone(c: Context, ask: PlanRef) {
    val res = Api.put(c, "api/pomodoro/plan-done",
        json("scheduleId" to ask.scheduleId, "dayIndex" to ask.dayIndex, "partIndex" to ask.partIndex))
    if (res.ok) {
        // Unlinks only if the state still names this part, then redraws subject and plan; on
        // failure the link stays so the user can retry.
        PomodoroEngine.updateState(c, PomodoroFragmentClearMatchingPlan(ask)); renderSubject(); loadPlan()
    } else toast(c, "ثبت نشد — دوباره امتحان کن")
}
