package ir.melmeno.app.ui.admin

import kotlin.jvm.internal.Ref

// Runs whatever dismiss action the ref holds at the time of the call.
internal class DismissRefAction(private val dismiss: Ref.ObjectRef<() -> Unit>) : () -> Unit {
    /**
     * The ref may be filled after this action is created; the latest value runs.
     */
    override fun invoke() {
        dismiss.element.invoke()
    }
}
