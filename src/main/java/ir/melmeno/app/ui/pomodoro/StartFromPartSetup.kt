/*
 * Binds a state to one part of a scheduled day, using the schedule id, day index and part index,
 * and copies the part's subject and task.
 */
package ir.melmeno.app.ui.pomodoro

import com.google.gson.JsonObject
import ir.melmeno.app.network.int
import ir.melmeno.app.network.str

class StartFromPartSetup(private val p: JsonObject, private val idx: Int, private val part: JsonObject) : Function1<PomoState, Unit> {
    override fun invoke(p1: PomoState) {
        p1.planRef = PlanRef(str(p, "scheduleId"), int(p, "dayIndex"), idx)
        p1.subject = str(part, "subject")
        // Non-blank chapter and subChapter join as "A — B", a single non-blank one stands alone,
        // and if both are blank the description is used.
        p1.task = listOf(str(part, "chapter"), str(part, "subChapter")).filter { it.isNotBlank() }
            .joinToString(" — ").ifBlank { str(part, "description") }
    }
}
