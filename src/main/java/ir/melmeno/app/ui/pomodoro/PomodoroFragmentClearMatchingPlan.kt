package ir.melmeno.app.ui.pomodoro

class PomodoroFragmentClearMatchingPlan(private val ask: PlanRef) : (PomoState) -> Unit {
    override fun invoke(st: PomoState) {
        // Matches on the whole link; a null or different link is left alone.
        if (st.planRef == ask) {
            st.planRef = null; st.task = ""
        }
    }
}
