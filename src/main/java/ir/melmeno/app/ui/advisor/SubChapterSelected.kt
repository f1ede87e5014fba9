/*
 * Records a sub-chapter choice and copies its page range onto the part.
 */
package ir.melmeno.app.ui.advisor

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

class SubChapterSelected(
    private val p: JsonObject,
    private val subs: List<JsonObject>,
    private val activity: AdvisorScheduleCreateActivity
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Index 0 clears both fields; i=3 reads subs[2] for both the name and the page range.
        p.addProperty("subChapter", if (i == 0) "" else str(subs[i - 1], "name"))
        p.addProperty("pageRange", if (i == 0) "" else str(subs[i - 1], "pageRange")); activity.render()
    }
}
