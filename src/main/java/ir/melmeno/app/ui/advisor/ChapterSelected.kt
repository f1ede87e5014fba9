/*
 * Records a chapter choice on a schedule part, then re-renders the screen.
 */
package ir.melmeno.app.ui.advisor

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

class ChapterSelected(
    private val p: JsonObject,
    private val chList: List<JsonObject>,
    private val activity: AdvisorScheduleCreateActivity
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Index 0 means no chapter, so i=2 reads chList[1]; sub-chapter and page range are cleared
        // because they belong to the old chapter.
        p.addProperty("chapter", if (i == 0) "" else str(chList[i - 1], "name")); p.addProperty("subChapter", ""); p.addProperty("pageRange", ""); activity.render()
    }
}
