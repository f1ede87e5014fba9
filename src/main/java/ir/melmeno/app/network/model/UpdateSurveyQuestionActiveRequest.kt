/*
 * Carries one required Boolean, so the active state can never be omitted.
 */
package ir.melmeno.app.network.model

data class UpdateSurveyQuestionActiveRequest(
    val active: Boolean
)
