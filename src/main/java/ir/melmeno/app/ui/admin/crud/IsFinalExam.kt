/*
 * Tests whether examType exactly equals the string that ExamDefaults writes, so exams created with
 * those defaults pass.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal object IsFinalExam : (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject) = it.str("examType") == "امتحان نهایی"
}
