package ir.melmeno.app.ui.pomodoro

import kotlin.jvm.internal.Ref

/**
 * Reads chosen.element when invoked, so later chip taps change what gets applied.
 */
class SubjectPickApply(private val chosen: Ref.ObjectRef<String>, private val task: String) : Function1<PomoState, Unit> {
    override fun invoke(p1: PomoState) {
        // A different subject detaches the session from its plan entry
        if (p1.subject != chosen.element) p1.planRef = null
        // Must stay after the comparison, or planRef would never be cleared.
        p1.subject = chosen.element; p1.task = task
    }
}
