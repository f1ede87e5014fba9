package ir.melmeno.app.ui.advisor

import android.content.Context
import android.content.Intent

/**
 * Small helper to open the Create / update Plans screen, optionally for editing a plan or for a given student.
 */
object AdvisorPlanEditor {
    const val EXTRA_SCHEDULE_ID = "schedule_id"
    const val EXTRA_STUDENT_ID = "student_id"
    const val EXTRA_MONTHLY_STUDENT = "monthly_student"

    /**
     * A null argument adds no extra, so the target sees that value as absent. Since
     * FLAG_ACTIVITY_NEW_TASK is not set, c should be an Activity context.
     */
    fun open(c: Context, scheduleId: String? = null, studentId: String? = null, monthlyStudentId: String? = null) {
        val i = Intent(c, AdvisorScheduleCreateActivity::class.java)
        scheduleId?.let { i.putExtra(EXTRA_SCHEDULE_ID, it) }
        studentId?.let { i.putExtra(EXTRA_STUDENT_ID, it) }
        monthlyStudentId?.let { i.putExtra(EXTRA_MONTHLY_STUDENT, it) }
        c.startActivity(i)
    }
}
