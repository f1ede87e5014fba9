/*
 * Sets a part's grade to g, blanks its subject, chapter, sub-chapter and page range, then
 * re-renders the screen.
 */
package ir.melmeno.app.ui.advisor

import com.google.gson.JsonObject

class ResetSubjectAction(
    private val p: JsonObject,
    private val g: String,
    private val activity: AdvisorScheduleCreateActivity
) : () -> Unit {
    override fun invoke() { p.addProperty("grade", g); p.addProperty("subject", ""); p.addProperty("chapter", ""); p.addProperty("subChapter", ""); p.addProperty("pageRange", ""); activity.render() }
}
