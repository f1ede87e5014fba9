/*
 * State update that appends the given text to the distraction list.
 */
package ir.melmeno.app.ui.pomodoro

class PomodoroFragmentAddDistraction(private val v: String) : (PomoState) -> Unit {
    override fun invoke(it: PomoState) {
        it.distractions.add(v)
    }
}
