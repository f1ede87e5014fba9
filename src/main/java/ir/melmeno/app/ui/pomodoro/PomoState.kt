package ir.melmeno.app.ui.pomodoro

/** وضعیت تایمر. */
data class PomoState(
    var phase: String = "work",
    var cycleCount: Int = 0,
    var running: Boolean = false,
    var startTime: Long = 0L,
    var remainingAtStart: Double = 25 * 60.0,
    var plannedSeconds: Int = 25 * 60,
    var distractions: MutableList<String> = arrayListOf(),
    var task: String = "",
    var subject: String = "",
    var planRef: PlanRef? = null,
    var pendingAsk: PlanRef? = null
)
