/*
 * Applies a subject choice to a schedule part and clears the chapter fields under it. It may
 * auto-fill the part's times, then loads that subject's curriculum in the activity's lifecycle
 * scope.
 */
package ir.melmeno.app.ui.advisor

import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import kotlinx.coroutines.launch

class ChooseSubjectOption(
    private val options: List<String>,
    private val p: JsonObject,
    private val activity: AdvisorScheduleCreateActivity,
    private val day: JsonObject,
    private val pi: Int,
    private val g: String
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Index 0 stands for no subject; any other index reads options directly.
        val s = if (i == 0) "" else options[i]
        p.addProperty("subject", s); p.addProperty("chapter", ""); p.addProperty("subChapter", ""); p.addProperty("pageRange", "")
        // The duration comes from the activity's rest pairs matched by subject name; no match
        // gives 0, which skips auto-fill.
        val dur = activity.rest.firstOrNull { it.first == s }?.second ?: 0
        if (dur > 0) {
            // شروع/پایانِ پیش‌فرضِ خودکار برای آخرین زمانِ پُرشده
            val end = arr(day, "parts").objs().take(pi).lastOrNull { str(it, "end_time").isNotBlank() }?.let { str(it, "end_time") }
            if (end != null) { p.addProperty("start_time", end); p.addProperty("end_time", activity.addMinutes(end, dur)) }
        }
        activity.lifecycleScope.launch { activity.loadSubjectCurriculum(g, s) }
    }
}
