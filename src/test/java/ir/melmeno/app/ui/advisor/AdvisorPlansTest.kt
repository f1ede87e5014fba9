/*
 * Tests the advisor's plan screens by driving their activities and then reading the stub server's
 * Store to check what was saved. The first test runs one plan through create, list, edit, view and
 * delete in that order, and finds the new plan by comparing its id against the ids stored
 * beforehand. A second test saves without a student and expects nothing stored. A third grades a
 * seeded plan and checks the part fields and the plan fields it writes. The helpers pick and part
 * are shared by these steps.
 */
package ir.melmeno.app.ui.advisor

import android.content.DialogInterface
import android.widget.TextView
import com.google.gson.JsonObject
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.admin.allViews
import ir.melmeno.app.ui.admin.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.Store
import stubserver.b
import stubserver.s

/**
 * Id of a plan already in the Store; the grading test reads this record back after saving.
 */
const val SEEDED_PLAN = "657000000000000000000001"

/** Picks [label] in the list dialog the select box [hint] opens. */
fun pick(a: android.app.Activity, hint: String, label: String) {
    tap(a, hint)
    val d = ShadowAlertDialog.getLatestAlertDialog()
    val items = shadowOf(d).items.map { it.toString() }
    shadowOf(d).clickOnItem(items.indexOf(label).also { check(it >= 0) { "$label not in $items" } })
}

/**
 * Walks days[day].parts[part]; an out-of-range index or a non-object element throws instead of
 * returning null.
 */
fun part(plan: JsonObject, day: Int, part: Int): JsonObject =
    (plan.getAsJsonArray("days")[day] as JsonObject).getAsJsonArray("parts")[part] as JsonObject

/** Plans listed, created, edited, viewed and deleted, and a plan graded. */
class AdvisorPlansTest : AppTest() {

    @Test fun planIsCreatedEditedViewedAndDeleted() {
        // Keeps the list's controller so later steps can pause and resume it to make the list show
        // fresh data.
        val listC = start(advisorHome().also { tap(it, "برنامه‌ریزی") }, AdvisorScheduleActivity::class.java)
        val list = listC.get()
        waitFor("plans") { shows(list, "سارا محمدی") }
        // Ids present before the test, so the new plan is the single id missing from this list,
        // whatever the seed holds.
        val before = Store.list("schedules").map { it.s("_id") }
        // One edit button per listed plan; the test uses this count to see that the list has
        // reloaded.
        fun edits() = allViews(root(list)).count { it is TextView && it.text == "✏️ ویرایش" }

        // Create: student, then one part on the first day with grade, subject, chapter, sub-chapter and times.
        tap(list, "➕ برنامه‌ی جدید")
        val ed = follow(list, AdvisorScheduleCreateActivity::class.java)
        // Waits for a clickable row with the student's name, not just the text, so the tap lands
        // on something that selects.
        waitFor("students") { allViews(root(ed)).any { it is TextView && it.text == "سارا محمدی" && it.hasOnClickListeners() } }
        tap(ed, "سارا محمدی")
        waitFor("student picked") { shows(ed, "تجربی") }
        tap(ed, "➕ افزودن بخش")
        tap(ed, "دوازدهم")
        pick(ed, "درس", "زیست‌شناسی ۳")
        // The chapter box is looked for only after a subject is picked, and the next pick needs it
        // to be there.
        waitFor("chapters") { allViews(root(ed)).any { it is TextView && it.text.toString() == "فصل" } }
        pick(ed, "فصل", "فصل ۱: مولکول‌های اطلاعاتی")
        pick(ed, "زیرفصل", "گفتار ۲: همانندسازی دنا")
        input(ed, "شروع 08:00").setText("08:00")
        input(ed, "پایان 09:30").setText("09:30")
        tap(ed, "ذخیرهٔ برنامه")
        waitFor("saved") { ed.isFinishing }
        // single() fails if the save stored no plan or more than one.
        val mine = Store.list("schedules") { it.s("_id") !in before }.single()
        val id = mine.s("_id")!!
        assertEquals(listOf(ADVISOR, STUDENT, "تجربی"), listOf(mine.s("advisorId"), mine.s("studentId"), mine.s("field")))
        // The saved plan has seven days even though only the first one was given a part.
        assertEquals(7, mine.getAsJsonArray("days").size())
        val p = part(mine, 0, 0)
        // The page range was never typed into the form; the test expects "13-22" to be filled in
        // from the chosen sub-chapter.
        assertEquals(listOf("دوازدهم", "زیست‌شناسی ۳", "فصل ۱: مولکول‌های اطلاعاتی", "گفتار ۲: همانندسازی دنا", "13-22", "08:00", "09:30"),
            listOf("grade", "subject", "chapter", "subChapter", "pageRange", "start_time", "end_time").map { p.s(it) })

        // Listed (newest first) after coming back; edit it.
        listC.pause().resume()
        // Before the test there were N plans, so the list must show N+1 edit buttons once the new
        // plan is listed.
        waitFor("new plan listed") { edits() == before.size + 1 }
        // Because the list shows the newest plan first, the first edit button belongs to the plan
        // just created.
        tap(list, "✏️ ویرایش")
        val ed2 = follow(list, AdvisorScheduleCreateActivity::class.java)
        waitFor("plan loaded") { shows(ed2, "ویرایشِ برنامه") && shows(ed2, "زیست‌شناسی ۳") }
        input(ed2, "توضیحات").setText("تست بزن")
        tap(ed2, "ذخیرهٔ برنامه")
        waitFor("edited") { ed2.isFinishing }
        assertEquals("تست بزن", part(Store.get("schedules", id)!!, 0, 0).s("description"))
        // The edit changes the same record; the number of plans stays N+1.
        assertEquals(before.size + 1, Store.list("schedules").size)

        // View, then delete from the detail.
        listC.pause().resume()
        waitFor("reloaded") { edits() == before.size + 1 }
        tap(list, "سارا محمدی")
        val detail = follow(list, AdvisorScheduleDetailActivity::class.java)
        waitFor("detail") { shows(detail, "زیست‌شناسی ۳") }
        assertTrue(shows(detail, "08:00 - 09:30"))
        assertTrue(shows(detail, "تست بزن"))
        // Delete asks for confirmation; the positive button of the newest dialog confirms it.
        detail.findViewById<android.view.View>(R.id.deleteButton)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { detail.isFinishing }
        assertNull(Store.get("schedules", id))
        // After the delete, the Store holds exactly the ids it held before, in the same order.
        assertEquals(before, Store.list("schedules").map { it.s("_id") })
    }

    /**
     * Saving with no student picked must show the error toast and store nothing.
     */
    @Test fun planWithoutAStudentIsNotSaved() {
        val list = tile(advisorHome(), "برنامه‌ریزی", AdvisorScheduleActivity::class.java)
        waitFor("list") { shows(list, "➕ برنامه‌ی جدید") }
        tap(list, "➕ برنامه‌ی جدید")
        val ed = follow(list, AdvisorScheduleCreateActivity::class.java)
        waitFor("form") { shows(ed, "ذخیرهٔ برنامه") }
        val before = Store.list("schedules").size
        tap(ed, "ذخیرهٔ برنامه")
        assertEquals(ed.getString(R.string.advisor_schedule_error_student), toast())
        // Lets about half a second pass with a condition that is always true, so a late save would
        // show up in the count below.
        waitFor(timeoutMs = 500) { true }
        assertEquals(before, Store.list("schedules").size)
    }

    /**
     * Grades the seeded plan: ticks a part, writes a note for it, sets a rating and an overall
     * note, then checks the stored plan.
     */
    @Test fun planIsGradedWithTicksNotesAndRating() {
        val reports = tile(advisorHome(), "گزارش پیشرفت", AdvisorProgressReportActivity::class.java)
        // The seeded plan's card, by its field, grade and week.
        val line = "تجربی  •  دوازدهم  •  2024-10-05"
        waitFor("reports") { shows(reports, line) }
        assertTrue(shows(reports, reports.getString(R.string.advisor_progress_not_graded)))
        tap(reports, line)
        val d = follow(reports, AdvisorProgressReportDetailActivity::class.java)
        waitFor("plan") { shows(d, "گزارش — سارا محمدی") }
        assertTrue(shows(d, "انجام داد ✅"))
        // The day's count is done parts over total parts, so ticking one of the day's two parts
        // changes 0/2 to 1/2.
        assertTrue(shows(d, "شنبه (۰/۲)"))

        // The tick sits before the subject's title in the part's top row (the last title of that name; the first is in the stats).
        val title = allViews(root(d)).filterIsInstance<TextView>().last { it.text.toString() == "زیست‌شناسی ۳" }
        val top = title.parent.parent as android.view.ViewGroup
        top.getChildAt(0).performClick()
        assertTrue(shows(d, "شنبه (۱/۲)"))
        input(d, "بازخورد برای این درس…").setText("عالی بود")
        // Index 3 of the star views is the fourth star, which gives the rating 4 checked below.
        allViews(root(d)).filterIsInstance<TextView>().filter { it.text == "★" }[3].performClick()
        input(d, "نظر و توصیه‌ی کلی برای دانش‌آموز…").setText("شیمی را جدی‌تر بگیر")
        tap(d, "💾 ذخیره‌ی گزارش")
        waitFor("saved") { toast() == "✅ گزارش ذخیره شد" }

        val plan = Store.get("schedules", SEEDED_PLAN)!!
        assertEquals(true, part(plan, 0, 0).b("completed"))
        assertEquals("عالی بود", part(plan, 0, 0).s("advisor_note"))
        // The second part was not ticked, so it stays not completed.
        assertEquals(false, part(plan, 0, 1).b("completed"))
        assertEquals("4", plan.s("advisorRating"))
        assertEquals("شیمی را جدی‌تر بگیر", plan.s("advisorNote"))
        // The detail already showed the student's done mark before grading; saving the advisor's
        // grade keeps student_done true.
        assertEquals(true, part(plan, 0, 0).b("student_done"))
    }
}
