/*
 * Exercises the Pomodoro tab, focus mode and the stats screen as the seeded student. Each test
 * opens the tab through openPomodoroTab, then acts through icon taps, text clicks and dialogDo. It
 * reads PomodoroEngine's state and the Store collections the screens write to: pomodoroSettings,
 * pomodoroSessions and schedules. Time moves only through pass(), which shifts a running timer's
 * start back and advances Robolectric's clock by the same amount. Every screen started with open()
 * is kept in opened and torn down after the test.
 */
package ir.melmeno.app.ui.pomodoro

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.MainActivity
import ir.melmeno.app.ui.plans.all
import ir.melmeno.app.ui.widget.dp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.s
import java.time.Duration

/** The Pomodoro tab, focus mode and the stats, as the seeded student. */
class PomodoroTest : AppTest() {
    /**
     * The seeded student's id. settings() and sessions() use it to find this user's records.
     */
    private val student = "650000000000000000000001"
    /**
     * The seeded schedule whose days hold today's plan parts.
     */
    private val schedule = "658000000000000000000001"
    /**
     * Holds the controller of every screen built by open(), in the order they were started.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Closes the most recently opened screen first. runCatching keeps one failing teardown from
     * leaving the remaining screens open.
     */
    @After fun closeScreens() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    // ─── The Pomodoro tab ─────────────────────────────────────
    @Test fun timerSubjectGoalDistractionsSettingsAndAPlanPartMarkedDone() {
        val main = openPomodoroTab()
        val root = main.window.decorView
        // Each call reads the engine's state again, so assertions see the latest value rather than
        // a stored copy.
        fun st() = PomodoroEngine.state(main)

        tap(root, "شروع"); assertTrue(st().running)
        pass(3_000); tap(root, "توقف"); assertFalse(st().running)
        // After 3 s of running and a stop, remainingAtStart is below the default 25 × 60 = 1500 s.
        // A reset must restore exactly 1500.0.
        assertTrue(st().remainingAtStart < 25 * 60)
        tap(root, "ریست"); assertEquals(25 * 60.0, st().remainingAtStart, 0.0)
        click(root, "استراحتِ کوتاه"); assertEquals("short", st().phase)
        // Skipping happens asynchronously, so the test waits for the phase to return to work.
        tap(root, "رد کردن"); waitFor("skip") { st().phase == "work" }

        click(root, "انتخابِ درس")
        dialogDo { d -> click(d.window!!.decorView, "شیمی") }
        assertEquals("شیمی", st().subject)

        click(root, "هدفِ امروز")
        dialogDo { d -> click(d.window!!.decorView, "+") }
        // One tap on "+" followed by the positive button must end with a stored dailyGoal of "9".
        waitFor("goal stored") { settings().s("dailyGoal") == "9" }

        tap(root, "تنظیمات")
        // zip stops at the shorter list, so only the first three inputs get 1, 5 and 15, and the
        // rest keep their values.
        dialogDo { d -> edits(d).zip(listOf("1", "5", "15")).forEach { (e, v) -> e.setText(v) } }
        waitFor("settings stored") { settings().s("work") == "1" }
        // A stored work length of 1 minute must reach the running engine as 60 planned seconds.
        waitFor("timer takes the new length") { st().plannedSeconds == 60 }

        // Start from today's first plan part, note a distraction, let the minute run out.
        click(root, "زیست‌شناسی — فصل ۲")
        // Clicking today's first plan part links the timer to index 0 of today's day in the seeded
        // schedule, and the part's subject is taken from it.
        assertEquals(PlanRef(schedule, todayIndex(), 0), st().planRef)
        assertEquals("زیست‌شناسی", st().subject)
        tap(root, "شروع")
        click(root, "یادداشتِ حواس‌پرتی")
        // The act itself presses the positive button, so close is false. The latest dialog is then
        // dismissed by hand on the next line.
        dialogDo(close = false) { d -> edits(d)[0].setText("پیام تلگرام"); d.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        assertEquals(listOf("پیام تلگرام"), st().distractions)

        // 61 s is past the 60-second work phase. The finished phase must store one session of 1
        // minute with its subject and distraction, then switch to a short break.
        pass(61_000)
        waitFor("session stored") { sessions().size == 1 }
        val s = sessions()[0]
        assertEquals("زیست‌شناسی" to "1", s.s("subject") to s.s("durationMinutes"))
        assertEquals("پیام تلگرام", s.getAsJsonArray("distractions")[0].asString)
        assertEquals("short", st().phase)

        // When a work phase started from a plan part ends, a dialog asks whether the part was
        // done. Its positive answer must set student_done on that part and clear the timer's
        // planRef.
        waitFor("asked whether the part is done") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true &&
            shows(ShadowAlertDialog.getLatestAlertDialog(), "انجامش دادم") }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("part stored done") { part(todayIndex(), 0).s("student_done") == "true" }
        waitFor("part unlinked") { st().planRef == null }
    }

    /**
     * 181 minutes is outside the 1 to 180 range named in the toast. No setting is written, and the
     * timer keeps its 1500 planned seconds.
     */
    @Test fun settingsOutOfRangeAreRefusedAndNothingIsStored() {
        val main = openPomodoroTab()
        tap(main.window.decorView, "تنظیمات")
        dialogDo { d -> edits(d)[0].setText("181") }
        assertEquals("مقدار هر فاز باید بین ۱ تا ۱۸۰ دقیقه باشد", ShadowToast.getTextOfLatestToast())
        assertNull(settings().s("work"))
        assertEquals(25 * 60, PomodoroEngine.state(main).plannedSeconds)
    }

    /** A skipped or reset work phase is not a pomodoro: nothing is posted and the goal stays. */
    @Test fun skippedWorkIsNotCounted() {
        val main = openPomodoroTab()
        val root = main.window.decorView
        // Ten minutes pass with the timer running, but the work phase is skipped before its end.
        tap(root, "شروع"); pass(10 * 60_000L)
        tap(root, "رد کردن"); waitFor("skip") { PomodoroEngine.state(main).phase == "short" }
        // The skipped phase must leave cycleCount and today's count at 0 and post no session.
        assertEquals(0, PomodoroEngine.state(main).cycleCount)
        assertEquals(0, PomodoroEngine.todayDone(main))
        assertTrue(sessions().isEmpty())
    }

    // ─── Focus mode ───────────────────────────────────────────
    @Test fun focusModeShowsTheClockAndAQuoteAndNotifiesAtTheEnd() {
        val main = openPomodoroTab()
        // Entering focus mode starts the timer and launches FocusActivity, which open() then
        // builds.
        tap(main.window.decorView, "حالتِ تمرکز")
        assertTrue(PomodoroEngine.state(main).running)
        val focus = open(main, FocusActivity::class.java)
        val quotes = Store.list("quotes").map { it.s("text")!! }
        // One of the stored quotes must appear, wrapped in «», as a whole text of the screen.
        waitFor("quote") { texts(focus.window.decorView).any { t -> quotes.any { q -> "«$q»" == t } } }
        assertTrue(shows(focus, "🍅 پومودورو"))
        // The glass buttons' white labels read over either end of the dark gradient.
        val shade = (focus.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0).background as GradientDrawable).colors!!
        // Exactly two TextViews with a background count as glass buttons. Each must reach a
        // contrast of at least 4.5 against every gradient color.
        val glass = all<TextView>(focus.window.decorView).filter { it.background != null }
        assertEquals(2, glass.size)
        assertTrue(glass.all { b -> shade.all { contrast(b, it) >= 4.5 } })
        // Either 25:00 or 24:something is accepted, so the clock may already have ticked once.
        assertTrue(shows(focus, "۲۵:۰۰") || shows(focus, "۲۴:"))

        // One second past the 25-minute phase must raise the end notification and store a
        // 25-minute session.
        pass(25 * 60_000L + 1_000)
        val nm = shadowOf(focus.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor("notification") { nm.allNotifications.isNotEmpty() }
        assertEquals("🍅 پومودورو تموم شد!", nm.allNotifications[0].extras.getCharSequence("android.title").toString())
        waitFor("session stored") { sessions().size == 1 }
        assertEquals("25", sessions()[0].s("durationMinutes"))
    }

    // ─── Stats ────────────────────────────────────────────────
    /** On a screen taller than the page, as AppStart's is for a student with no sessions yet. */
    @Config(qualifiers = "w1080dp-h4000dp")
    @Test fun statsShowTotalsWeekMonthSubjectsAndTheSessionsOfThisRun() {
        val main = openPomodoroTab()
        val root = main.window.decorView
        // Runs two full work phases, one per subject. Each phase picks its subject through the "▾"
        // dialog and ends with the break skipped, so the next one starts in work.
        for (subject in listOf("شیمی", "فیزیک")) {
            click(root, "▾")
            dialogDo { d -> click(d.window!!.decorView, subject) }
            tap(root, "شروع"); pass(25 * 60_000L + 1_000)
            waitFor("session of $subject") { sessions().any { it.s("subject") == subject } }
            tap(root, "رد کردن"); waitFor("back to work") { PomodoroEngine.state(main).phase == "work" }
        }
        tap(root, "آمار و انگیزه")
        val stats = open(main, PomodoroStatsActivity::class.java)
        waitFor("history") { shows(stats, "تاریخچه‌ی اخیر") }
        val all = texts(stats.window.decorView)
        // Cards today, 7 days and all time: 2 each; the streak; the Jalali month; per subject and in the history
        // (subject, 25 minutes) twice each.
        assertTrue(all.count { it == "۲" } >= 3)
        assertTrue(shows(stats, "🔥 زنجیره‌ی کوانتومی: ۱ روز"))
        assertTrue(all.any { it.startsWith("🗓 ") && "۱۴" in it })
        assertEquals(listOf(2, 2, 4), listOf("شیمی", "فیزیک", "۲۵ دقیقه").map { t -> all.count { it == t } })

        // The month calendar keeps its 34dp days and leaves every card after it its own height.
        val cal = all<TextView>(stats.window.decorView).first { it.text.startsWith("🗓 ") }.parent as ViewGroup
        val cards = (cal.parent as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        // At least four cards must follow the calendar, each with a non-zero height.
        assertTrue(cards.drop(cards.indexOf(cal) + 1).let { it.size >= 4 && it.all { card -> card.height > 0 } })
        // The calendar's day "1" must keep the 34dp height.
        assertEquals(dp(stats, 34), all<TextView>(cal).first { it.text == "۱" }.height)
    }

    // ─── helpers ──────────────────────────────────────────────
    private fun openPomodoroTab(): MainActivity {
        val login = login("student")
        val main = open(login, MainActivity::class.java)
        main.findViewById<View>(R.id.navPomodoro)!!.performClick()
        // The tab counts as ready only when the today's-plan heading is actually shown, not merely
        // present in the hierarchy.
        waitFor("today's plan") { visible(main.window.decorView, "برنامه‌ی امروز") }
        return main
    }

    /**
     * A view matches only if it is shown and is a TextView containing s, or a group with such a
     * descendant. Hidden branches are skipped.
     */
    private fun visible(v: View, s: String): Boolean = v.isShown && when (v) {
        is android.widget.TextView -> s in v.text.toString()
        is ViewGroup -> (0 until v.childCount).any { visible(v.getChildAt(it), s) }
        else -> false
    }

    /** Like follow(), keeping the controller so the screen is closed after the test. */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        // Polls until the screen has started an activity, then consumes that intent. It fails if
        // the intent targets a different class.
        waitFor("start of ${cls.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component!!.className == cls.name) { "started ${intent.component}" }
        // setup() brings the screen through create and resume. The controller is recorded so
        // closeScreens can destroy it.
        return Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()
    }

    /** Taps the icon whose description is [desc]. */
    private fun tap(root: View, desc: String) {
        // Depth-first search for the first shown view whose contentDescription equals desc
        // exactly. It returns null when none exists.
        fun find(v: View): View? = when {
            v.contentDescription?.toString() == desc && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(root) ?: throw AssertionError("no icon $desc")).performClick()
        // Idling the main looper runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Acts in the latest dialog, then (when [close]) taps its positive button. */
    private fun dialogDo(close: Boolean = true, act: (AlertDialog) -> Unit) {
        // The latest dialog is the one shown by the caller's last action. The test fails if there
        // is none.
        shadowOf(Looper.getMainLooper()).idle()   // the dialog's show listener runs
        val d = ShadowAlertDialog.getLatestAlertDialog() ?: throw AssertionError("no dialog")
        act(d)
        if (close) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the positive button or the act posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the dialog's inputs in hierarchy order. This order is what zip and index 0 rely on
     * above.
     */
    private fun edits(d: AlertDialog) = all<EditText>(d.window!!.decorView)

    private fun shows(d: AlertDialog, s: String) = texts(d.window!!.decorView).any { s in it }

    /**
     * Time passes: Robolectric's clock moves on and what fell due runs. PomodoroEngine reads System.currentTimeMillis()
     * from app code, which Robolectric does not instrument (real time), so the running timer's start moves back as much.
     */
    private fun pass(ms: Long) {
        val c = org.robolectric.RuntimeEnvironment.getApplication()
        // The start time moves first, so the timer's wall-clock elapsed time grows by ms before
        // the clock advance fires its callbacks. For example, pass(61_000) makes a running
        // 60-second phase look 61 s old. Stopped timers are left alone.
        PomodoroEngine.updateState(c) { s -> if (s.running) s.startTime -= ms; s }
        // Advancing the Robolectric clock and idling the looper runs any delayed work that has
        // fallen due by now.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The student's settings record. s() gives null for a field never written, as in the
     * out-of-range test.
     */
    private fun settings() = Store.single("pomodoroSettings:$student")
    private fun sessions() = Store.list("pomodoroSessions") { it.s("userId") == student }

    /**
     * Finds the index of today's day in the schedule. A Saturday-first week is indexed by
     * (dayOfWeek.value + 1) % 7: Saturday 6 → 0, Sunday 7 → 1, Monday 1 → 2, Friday 5 → 6. The
     * zero-width non-joiner is stripped from day_name first, because the list spells the names
     * without it. The result is −1 if no day matches.
     */
    private fun todayIndex(): Int = Store.get("schedules", schedule)!!.getAsJsonArray("days")
        .indexOfFirst { d -> d.asJsonObject.s("day_name")!!.replace("\u200c", "") ==
            listOf("شنبه", "یکشنبه", "دوشنبه", "سهشنبه", "چهارشنبه", "پنجشنبه", "جمعه")[
                (java.time.LocalDate.now(java.time.ZoneId.of("Asia/Tehran")).dayOfWeek.value + 1) % 7] }

    /**
     * Reads part idx of the given day straight from the stored schedule, so each call sees the
     * latest write.
     */
    private fun part(day: Int, idx: Int) = Store.get("schedules", schedule)!!.getAsJsonArray("days")[day].asJsonObject
        .getAsJsonArray("parts")[idx].asJsonObject
}
