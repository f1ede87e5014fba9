/*
 * Each call runs one engine heartbeat using the fragment's context.
 */
package ir.melmeno.app.ui.pomodoro

internal suspend fun PomodoroFragment.runLiveLoop() {
    PomodoroEngine.heartbeat(requireContext())
}
