package ir.melmeno.app.ui.advisor

import com.google.gson.JsonObject
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str

/** Adds an empty part to a day, carrying the previous part's grade forward. */
internal fun AdvisorScheduleCreateActivity.addEmptyPart(day: JsonObject) {
    val parts = arr(day, "parts")
    // The new part takes the last part's grade; a day with no parts gives an empty grade.
    val lastGrade = parts.objs().lastOrNull()?.let { str(it, "grade") }.orEmpty()
    // Numbered one past the current count, so three existing parts make this part 4.
    parts.add(emptyPart(parts.size() + 1, lastGrade))
    render()
}
