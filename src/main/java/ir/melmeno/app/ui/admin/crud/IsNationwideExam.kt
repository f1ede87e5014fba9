/*
 * Tests whether examType exactly equals a second fixed string, which differs from the default in
 * ExamDefaults. Any extra whitespace makes the match fail.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

internal object IsNationwideExam : (JsonObject) -> Boolean {
    override fun invoke(it: JsonObject) = it.str("examType") == "کنکور سراسری"
}
