/*
 * Pairs an _id and a nullable advisor with an answer list that is never null.
 */
package ir.melmeno.app.network.model

data class SurveyPendingResponse(
    val _id: String,
    val advisor: NameOnly?,
    val answers: List<SurveyAnswerItem>
)
