/*
 * Runs the same exact examType comparison as IsFinalExam and returns the same result for any
 * object.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal object IsFinalExamAlt : (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject) = it.str("examType") == "امتحان نهایی"
}
