/*
 * Holds one question with its text, optional image, four options each pairing nullable text and
 * image, answer and type.
 */
package ir.melmeno.app.network.model

data class QuestionFull(
    val _id: String,
    val text: String,
    val image: String?,
    val option_a: String?, val option_a_img: String?,
    val option_b: String?, val option_b_img: String?,
    val option_c: String?, val option_c_img: String?,
    val option_d: String?, val option_d_img: String?,
    val correct_answer: String?,
    val type: String?
)
