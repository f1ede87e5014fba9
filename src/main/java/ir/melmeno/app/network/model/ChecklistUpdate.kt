/*
 * Sets one checklist part's completion, addressed by day index and part index, with a required
 * note string.
 */
package ir.melmeno.app.network.model

data class ChecklistUpdate(
    val dayIndex: Int,
    val partIndex: Int,
    val completed: Boolean,
    val advisor_note: String
)
