/*
 * Lighter question record whose four options have text but no images, plus a nullable difficulty.
 */
package ir.melmeno.app.network.model

data class QuestionSummary(
    val _id: String,
    val text: String,
    val difficulty: String?,
    val type: String?,
    val correct_answer: String?,
    val option_a: String?, val option_b: String?, val option_c: String?, val option_d: String?
)
