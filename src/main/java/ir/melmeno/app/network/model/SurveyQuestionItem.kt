/*
 * Describes one survey question; text, type and appliesTo are required, while order and active may
 * be null.
 */
package ir.melmeno.app.network.model

data class SurveyQuestionItem(
    val _id: String,
    val text: String,
    val type: String,
    val appliesTo: String,
    val order: Int?,
    val active: Boolean?
)
