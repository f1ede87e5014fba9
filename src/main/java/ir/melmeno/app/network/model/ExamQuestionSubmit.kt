package ir.melmeno.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Only order (sent as "number") and text are required; every option, answer, type and image field may be null.
 */
data class ExamQuestionSubmit(
    @SerializedName("number") val order: Int,
    val text: String,
    val option_a: String?,
    val option_b: String?,
    val option_c: String?,
    val option_d: String?,
    val correct_answer: String?,
    val type: String?,
    // آدرس عکس سوال و گزینه‌ها
    val image: String?,
    val option_a_img: String?,
    val option_b_img: String?,
    val option_c_img: String?,
    val option_d_img: String?
)
