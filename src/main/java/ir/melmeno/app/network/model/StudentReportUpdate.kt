/*
 * Sets student_done for one entry addressed by dayIndex and partIndex.
 */
package ir.melmeno.app.network.model

data class StudentReportUpdate(
    val dayIndex: Int,
    val partIndex: Int,
    val student_done: Boolean,
)
