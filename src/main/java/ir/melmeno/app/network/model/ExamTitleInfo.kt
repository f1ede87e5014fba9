/*
 * Holds an exam's title and subject, either of which may be null.
 */
package ir.melmeno.app.network.model

data class ExamTitleInfo(
    val title: String?,
    val subject: String?
)
