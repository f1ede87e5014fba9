/*
 * Wraps a single map of answers, with string keys and string values.
 */
package ir.melmeno.app.network.model

data class SubmitExamRequest(
    val answers: Map<String, String>,
)
