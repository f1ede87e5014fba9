package ir.melmeno.app.network.model

/**
 * Each value defaults to null, so an answer can set only the field it uses.
 */
data class SubmitSurveyAnswer(
    val textValue: String? = null,
    val boolValue: Boolean? = null,
    val ratingValue: Int? = null,
)
