/*
 * Callable that fills a PomoState from one plan part: the plan reference, the subject and the task
 * text.
 */
package ir.melmeno.app.ui.main

import com.google.gson.JsonObject

import ir.melmeno.app.network.int
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.pomodoro.PlanRef
import ir.melmeno.app.ui.pomodoro.PomoState

/** مقداردهی یک part روی PomoState. */
class PartSetter(private val plan: JsonObject, private val part: JsonObject) : (PomoState) -> Unit {
    override fun invoke(s: PomoState) {
        s.planRef = PlanRef(plan.str("scheduleId"),
            plan.int("dayIndex"), part.int("partIndex"))
        s.subject = part.str("subject")
        // Non-blank chapter and subChapter are joined with a dash, so "A" and "" gives "A"; if
        // both are blank, the task falls back to description.
        s.task = listOf(part.str("chapter"), part.str("subChapter"))
            .filter { it.isNotBlank() }.joinToString(" — ").ifBlank { part.str("description") }
    }
}
