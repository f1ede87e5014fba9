/*
 * Fills the schedule editor's plan from one of three sources: an existing schedule by id, a
 * student for a monthly plan, or a blank weekly plan plus the advisor's student list. After that
 * it sets a default advisor name, preloads curriculum and renders.
 */
package ir.melmeno.app.ui.advisor

import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

suspend fun AdvisorScheduleCreateActivity.loadScheduleData(id: String?, monthlyStudent: String?) {
    if (id != null) {
        val r = Api.get(this, "api/schedule/$id")
        // A missing object shows the server message and closes the screen before any plan is set.
        val plan = r.obj ?: run { toast(this, r.message); finish(); return }
        this.plan = plan
        backfillGrades()
        screen.titleView.text = "📋 ویرایشِ برنامه\u200cی ${str(plan, "student_first_name")}"
    } else if (monthlyStudent != null) {
        val r = Api.get(this, "api/instant-consult/student-info/$monthlyStudent")
        val s = r.obj ?: run { toast(this, r.message); finish(); return }
        monthly = true
        // Monthly plans start with 31 days; weekly ones start with 7.
        val plan = defaultPlan(31); this.plan = plan
        plan.addProperty("studentId", str(s, "_id"))
        applyStudent(s)
        screen.titleView.text = "📋 برنامه\u200cی یک\u200cماهه — ${str(s, "name")}"
    } else {
        plan = defaultPlan(7)
        students = Api.get(this, "api/advisor/students").arr?.objs() ?: emptyList()
        // A student_id extra preselects the matching student, if one is found.
        intent.getStringExtra("student_id")?.let { sid -> students.firstOrNull { str(it, "_id") == sid }?.let { pickStudent(it) } }
    }
    if (str(plan, "advisor_first_name").isBlank()) plan.addProperty("advisor_first_name", TokenStore(this).userName ?: "")
    preloadCurriculum()
    render()
}
