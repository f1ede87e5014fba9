/*
 * State update that unlinks the plan reference and leaves the task unchanged.
 */
package ir.melmeno.app.ui.pomodoro

object PomodoroFragmentClearPlanRef : (PomoState) -> Unit {
    override fun invoke(it: PomoState) {
        it.planRef = null
    }
}
