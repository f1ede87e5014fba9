/*
 * Wraps an ordered list of SubmitSurveyAnswer values.
 */
package ir.melmeno.app.network.model

data class SubmitSurveyRequest(
    val answers: List<SubmitSurveyAnswer>,
)
