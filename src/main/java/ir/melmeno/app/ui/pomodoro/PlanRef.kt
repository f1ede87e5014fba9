package ir.melmeno.app.ui.pomodoro

/** ارجاع به یک بخش از یک روز در یک برنامه. */
data class PlanRef(val scheduleId: String, val dayIndex: Int, val partIndex: Int)
