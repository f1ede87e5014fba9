/*
 * A state callback that only clears planRef and leaves every other field untouched.
 */
package ir.melmeno.app.ui.pomodoro

object StartFromPartReset : Function1<PomoState, Unit> {
    override fun invoke(p1: PomoState) { p1.planRef = null }
}
