package ir.melmeno.app.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.admin.allViews
import ir.melmeno.app.ui.advisor.AdvisorProgressReportActivity
import ir.melmeno.app.ui.advisor.AdvisorProgressReportDetailActivity
import ir.melmeno.app.ui.advisor.advisorHome
import ir.melmeno.app.ui.advisor.part
import ir.melmeno.app.ui.advisor.tap
import ir.melmeno.app.ui.advisor.tile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.b
import stubserver.s

/** The student's newest plan (the pomodoro seed's week). */
const val LATEST_PLAN = "658000000000000000000001"

/** The advisor's weekly plan on the student's schedule tab, with the student's done ticks. */
class ScheduleTest : AppTest() {

    private fun scheduleTab(): MainActivity = studentHome().also { it.v<View>(R.id.navSchedule).performClick() }

    @Test fun thePlanShowsAndATickReachesTheAdvisor() {
        val main = scheduleTab()
        waitFor("plan") { shows(main, "جمعه  ۱۴۰۳/۰۷/۲۷") }
        // Looked up in the tab's own view: the hidden Home tab shows subjects too.
        val tab = texts(main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView())
        listOf("شنبه  ۱۴۰۳/۰۷/۲۱", "زیست‌شناسی", "فصل ۲: جریان اطلاعات در یاخته — رونویسی", "صفحات ۲۰-۳۴", "۰۸:۰۰ تا ۰۹:۳۰")
            .forEach { assertTrue(it, tab.any { t -> it in t }) }

        // The tick sits before the part's subject in its row (Saturday's chemistry); the reply redraws it as done.
        val subject = allViews(main.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "شیمی" }
        (subject.parent.parent as ViewGroup).getChildAt(0).performClick()
        waitFor("ticked") { part(Store.get("schedules", LATEST_PLAN)!!, 0, 1).b("student_done") == true }
        waitFor("redrawn") { texts(main.window.decorView).count { it == "✓" } == 1 }

        main.logout()
        val reports = tile(advisorHome(), "گزارش پیشرفت", AdvisorProgressReportActivity::class.java)
        waitFor("reports") { shows(reports, "تجربی  •  دوازدهم  •  2024-10-12") }
        tap(reports, "تجربی  •  دوازدهم  •  2024-10-12")
        val graded = follow(reports, AdvisorProgressReportDetailActivity::class.java)
        waitFor("plan") { shows(graded, "گزارش — سارا محمدی") }
        assertEquals(1, texts(graded.window.decorView).count { "انجام داد ✅" in it })
    }

    @Test fun aStudentWithoutAPlanIsToldSo() {
        Store.list("schedules").forEach { Store.delete("schedules", it.s("_id")!!) }
        val main = scheduleTab()
        waitFor("empty") { shows(main, main.getString(R.string.schedule_empty)) }
    }
}
