/*
 * Holds one answer with its question text and type; textValue, boolValue and ratingValue may each
 * be null.
 */
package ir.melmeno.app.network.model

data class SurveyAnswerItem(
    val questionText: String,
    val questionType: String,
    val textValue: String?,
    val boolValue: Boolean?,
    val ratingValue: Int?
)
