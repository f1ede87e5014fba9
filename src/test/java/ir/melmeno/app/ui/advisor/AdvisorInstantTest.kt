/*
 * Seeds a paid booking that began an hour ago, for a student outside the advisor's list. It then
 * follows the advisor from the dashboard into the open instant session, its chat and its one-month
 * plan, checking the intent extras, the active chat and the saved schedule.
 */
package ir.melmeno.app.ui.advisor

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.admin.NIMA_ID
import ir.melmeno.app.ui.plans.paidBooking
import ir.melmeno.app.ui.widget.Notifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.s
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The advisor's side of an open instant session — chat, and a one-month plan. */
class AdvisorInstantTest : AppTest() {

    @Test fun openSessionLeadsToChatAndAOneMonthPlan() {
        // A paid booking with this advisor, of a student who isn't theirs, began an hour ago: open for 24 h from its start.
        paidBooking(Instant.now().minus(1, ChronoUnit.HOURS), "text", "برنامه‌ی جمع‌بندی", 500_000, student = NIMA_ID)
        // These are the schedule ids before the plan is saved; the new schedule is the single one
        // not among them.
        val before = Store.list("schedules").map { it.s("_id") }
        val home = advisorHome()
        tap(home, "مشاوره‌ی فوری")
        val s = follow(home, InstantSessionActivity::class.java)
        waitFor("session") { shows(s, "🟢 جلسه بازه") }
        assertTrue(shows(s, "نیما کاظمی") && shows(s, "برنامه‌ی جمع‌بندی"))

        tap(s, "💬 گفتگو و تماس")
        val chat = follow(s, AdvisorChatDetailActivity::class.java)
        assertEquals(NIMA_ID, chat.intent.getStringExtra("student_id"))
        assertEquals("نیما کاظمی", chat.intent.getStringExtra("student_name"))
        // Waits until Notifier reports an active chat.
        waitFor("chat") { Notifier.activeChatId != null }

        tap(s, "📋 نوشتنِ برنامه‌ی یک‌ماهه")
        val ed = follow(s, AdvisorScheduleCreateActivity::class.java)
        waitFor("monthly form") { shows(ed, "برنامه\u200cی یک\u200cماهه — نیما کاظمی") && shows(ed, "ذخیرهٔ برنامه") }
        tap(ed, "ذخیرهٔ برنامه")
        waitFor("saved") { ed.isFinishing }
        val plan = Store.list("schedules") { it.s("_id") !in before }.single()
        // The one-month plan is saved with 31 days even though no day was filled in.
        assertEquals(31, plan.getAsJsonArray("days").size())
        assertEquals(listOf(NIMA_ID, ADVISOR), listOf(plan.s("studentId"), plan.s("advisorId")))
    }
}
