/*
 * Wraps one nullable introText string and has no other field.
 */
package ir.melmeno.app.network.model

data class SurveySettingsResponse(
    val introText: String?
)
