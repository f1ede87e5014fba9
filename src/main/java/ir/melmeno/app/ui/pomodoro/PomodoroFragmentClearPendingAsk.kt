/*
 * State update that drops any pending ask by setting it to null.
 */
package ir.melmeno.app.ui.pomodoro

object PomodoroFragmentClearPendingAsk : (PomoState) -> Unit {
    override fun invoke(it: PomoState) {
        it.pendingAsk = null
    }
}
