/*
 * Holds one survey answer with three optional values, each defaulting to null.
 */
package ir.melmeno.app.network.model

import com.google.gson.annotations.SerializedName

data class SubmitSurveyAnswer(
    @SerializedName("textValue") val explanation: String? = null,
    @SerializedName("boolValue") val booleanAnswer: Boolean? = null,
    val ratingValue: Int? = null,
)
