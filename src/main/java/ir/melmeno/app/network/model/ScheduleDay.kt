package ir.melmeno.app.network.model

// ── Schedule ────────────────────────────────────────────────────────────────

data class ScheduleDay(
    val day_name: String?,
    val date: String?,
    val full_date: String?,
    val parts: List<SchedulePart>?
)
