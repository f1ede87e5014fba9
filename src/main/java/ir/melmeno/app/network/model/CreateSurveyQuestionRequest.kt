/*
 * Immutable payload for one survey question, holding its text, type, order position and the
 * appliesTo target.
 */
package ir.melmeno.app.network.model

data class CreateSurveyQuestionRequest(
    val text: String,
    val type: String,
    val order: Int,
    val appliesTo: String
)
