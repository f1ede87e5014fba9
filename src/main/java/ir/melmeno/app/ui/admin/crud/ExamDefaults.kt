/*
 * Fills a new exam JSON object with default examType, field and grade strings and sets hasAnswers
 * and isActive to true.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

internal object ExamDefaults : (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        // This is the same examType string that IsFinalExam and IsFinalExamAlt compare against, so
        // an exam created with these defaults passes both checks.
        json.addProperty("examType", "امتحان نهایی")
        json.addProperty("field", "تجربی")
        json.addProperty("grade", "دوازدهم")
        json.addProperty("hasAnswers", true)
        json.addProperty("isActive", true)
    }
}
