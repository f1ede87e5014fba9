package ir.melmeno.app.ui.pomodoro

import android.content.Context

suspend fun PomodoroFragment.loadAll(c: Context) {
        PomodoroEngine.syncSettings(c)   // ensure the shared State is fresh before rendering
        // The fragment may detach during the sync, so rendering is skipped then.
        if (!isAdded) return
        renderSubject(); renderGoal(); render(); refreshToday(); loadPlan(); loadLive()
    }
