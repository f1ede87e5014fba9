/*
 * Holds one question's number, text, type and image, plus options a to d, each with text and image
 * fields.
 */
package ir.melmeno.app.network.model

data class ExamQuestion(
    val number: Int?,
    val text: String?,
    val type: String?,
    val image: String?,
    val option_a: String?,
    val option_b: String?,
    val option_c: String?,
    val option_d: String?,
    val option_a_img: String?,
    val option_b_img: String?,
    val option_c_img: String?,
    val option_d_img: String?
)
