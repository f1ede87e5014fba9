/*
 * Describes one numbered schedule part: times, subject, notes and completion flags.
 */
package ir.melmeno.app.network.model

/**
 * chapter, subChapter and pageRange default to null, so callers may omit them.
 */
data class SchedulePart(
    val number: Int?,
    val start_time: String?,
    val end_time: String?,
    val subject: String?,
    val description: String?,
    val completed: Boolean?,
    val advisor_note: String?,
    val student_done: Boolean?,
    val student_note: String?,
    val chapter: String? = null,
    val subChapter: String? = null,
    val pageRange: String? = null
)
