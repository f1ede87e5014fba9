package ir.melmeno.app.ui.advisor

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.plans.paidBooking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.s
import java.time.Instant
import java.time.temporal.ChronoUnit

/** A4 from S24: the advisor's side of an open instant session — chat, and a one-month plan. */
class AdvisorInstantTest : AppTest() {

    @Test fun openSessionLeadsToChatAndAOneMonthPlan() {
        // A paid booking with this advisor began an hour ago: open for 24 h from its start.
        paidBooking(Instant.now().minus(1, ChronoUnit.HOURS), "text", "برنامه‌ی جمع‌بندی", 500_000)
        val before = Store.list("schedules").map { it.s("_id") }
        val home = advisorHome()
        tap(home, "مشاوره‌ی فوری")
        val s = follow(home, InstantSessionActivity::class.java)
        waitFor("session") { shows(s, "🟢 جلسه بازه") }
        assertTrue(shows(s, "سارا محمدی") && shows(s, "برنامه‌ی جمع‌بندی"))

        tap(s, "💬 گفتگو و تماس")
        val chat = shadowOf(s).nextStartedActivity
        assertEquals(AdvisorChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(STUDENT, chat.getStringExtra("student_id"))
        assertEquals("سارا محمدی", chat.getStringExtra("student_name"))

        tap(s, "📋 نوشتنِ برنامه‌ی یک‌ماهه")
        val ed = follow(s, AdvisorScheduleCreateActivity::class.java)
        waitFor("monthly form") { shows(ed, "برنامه\u200cی یک\u200cماهه — سارا محمدی") && shows(ed, "ذخیرهٔ برنامه") }
        tap(ed, "ذخیرهٔ برنامه")
        waitFor("saved") { ed.isFinishing }
        val plan = Store.list("schedules") { it.s("_id") !in before }.single()
        assertEquals(31, plan.getAsJsonArray("days").size())
        assertEquals(listOf(STUDENT, ADVISOR), listOf(plan.s("studentId"), plan.s("advisorId")))
    }
}
