/*
 * Deletes one part from a day, renumbers the rest and re-renders.
 */
package ir.melmeno.app.ui.advisor

import com.google.gson.JsonObject
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.objs

class RemovePartAction(
    private val day: JsonObject,
    private val pi: Int,
    private val activity: AdvisorScheduleCreateActivity
) : () -> Unit {
    override fun invoke() {
        val parts = arr(day, "parts")
        parts.remove(pi)
        // Numbering stays 1-based and gapless: removing index 1 of three parts leaves numbers 1
        // and 2.
        parts.objs().forEachIndexed { k, o -> o.addProperty("number", k + 1) }
        activity.render()
    }
}
