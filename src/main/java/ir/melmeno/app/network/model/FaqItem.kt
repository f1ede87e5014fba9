/*
 * Holds one question and its answer under an _id; all three fields are non-null.
 */
package ir.melmeno.app.network.model

data class FaqItem(
    val _id: String,
    val question: String,
    val answer: String
)
