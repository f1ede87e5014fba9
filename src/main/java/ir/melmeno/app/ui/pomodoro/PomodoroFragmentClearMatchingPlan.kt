package ir.melmeno.app.ui.pomodoro

class PomodoroFragmentClearMatchingPlan(private val ask: PlanRef) : (PomoState) -> Unit {
    override fun invoke(st: PomoState) {
        // Matches on partIndex only; a null or different link is left alone.
        if (st.planRef?.partIndex == ask.partIndex) {
            st.planRef = null; st.task = ""
        }
    }
}
