/*
 * Wraps another callback as a function object and runs it when invoked.
 */
package ir.melmeno.app.ui.pomodoro

class PomodoroFragmentBuildAction(private val action: () -> Unit) : () -> Unit{
    override fun invoke() {
        action()
    }
}
