/*
 * Drives the to-do screen from Home's tile, finding fields by hint prefix and labels by exact text
 * with depth-first searches of the view tree. The first test adds a task, which lands in the
 * default list and today's My Day. It stars the task, adds and completes a step in the task's
 * dialog, then completes the task. The second test creates a list, adds a task to it, deletes the
 * list and checks that the task moved to the default list.
 */
package ir.melmeno.app.ui.todo

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.main.STUDENT_ID
import ir.melmeno.app.ui.main.openTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.HomeRoutes
import stubserver.Store
import stubserver.b
import stubserver.s

/** The EditText under [v] whose hint starts with [hint]. */
private fun field(v: View, hint: String): EditText? = when {
    // Matches on a hint prefix, so a hint with more text after the given words still matches.
    v is EditText && v.hint?.toString()?.startsWith(hint) == true -> v
    // Children are searched in order and the first match wins, so when two fields match, the
    // earlier one in the tree is returned.
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { field(v.getChildAt(it), hint) }
    else -> null
}

/**
 * Same walk as field, but for any TextView whose whole text equals the given text.
 */
private fun textView(v: View, text: String): TextView? = when {
    v is TextView && v.text.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { textView(v.getChildAt(it), text) }
    else -> null
}

/**
 * Each call reads the latest dialog again, so once a new dialog opens it returns that one rather
 * than an older one.
 */
private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

/** To-do lists, tasks, steps and toggles, from Home's tile. */
class TodoTest : AppTest() {

    // single() fails unless the student has exactly one task; each test adds exactly one.
    private fun task() = Store.list("todoTasks") { it.s("userId") == STUDENT_ID }.single()

    // Types the title into the add field, presses the add button and waits for the task's row.
    private fun add(a: TodoActivity, title: String) {
        field(a.window.decorView, "➕ یه کار")!!.setText(title)
        click(a.window.decorView, "افزودن")
        waitFor("task row") { shows(a, title) }
    }

    @Test fun taskInMyDayWithAStepMarkedImportantAndDone() {
        val a = openTile("کارهای امروز", TodoActivity::class.java)
        waitFor("empty my day") { shows(a, "امروز هنوز کاری") }
        add(a, "مرور زیست فصل ۲")
        // The default list is the student's list whose isDefault flag is true.
        val def = Store.find("todoLists") { it.s("userId") == STUDENT_ID && it.b("isDefault") == true }!!
        assertEquals(def.s("_id"), task().s("list"))
        // A task added on My Day gets the day computed by HomeRoutes.tehranDay as its myDayDate.
        assertEquals(HomeRoutes.tehranDay(), task().s("myDayDate"))

        // The first empty star in the view tree is taken as the task's star.
        click(a.window.decorView, "☆")
        waitFor("important") { task().b("important") == true && shows(a, "★") }

        click(a.window.decorView, "مرور زیست فصل ۲")
        val box = dialog().window!!.decorView
        // The step is added through the keyboard's Done action, not a button.
        field(box, "➕ مرحله")!!.apply { setText("تست‌های کنکور") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor("step") { textView(box, "☐") != null }
        textView(box, "☐")!!.performClick()
        // Steps are an array on the task record; index 0 is the step just added.
        waitFor("step done") { task().getAsJsonArray("steps")[0].asJsonObject.b("completed") == true && textView(box, "☑") != null }
        // Closing the dialog with its negative button returns to the list, whose row then shows 1
        // of 1 steps.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("row with steps") { shows(a, "۱ از ۱ مرحله") }

        // The round checkbox is the row's first child.
        ((textView(a.window.decorView, "مرور زیست فصل ۲")!!.parent as View).parent as ViewGroup).getChildAt(0).performClick()
        // A completed task moves under the done heading, which then counts one task.
        waitFor("done") { task().b("completed") == true && shows(a, "انجام\u200cشده\u200cها (۱)") }
    }

    @Test fun deletingAListMovesItsTasksToTheDefaultList() {
        val a = openTile("کارهای امروز", TodoActivity::class.java)
        waitFor("lists") { shows(a, "➕ لیستِ جدید") }
        click(a.window.decorView, "➕ لیستِ جدید")
        field(dialog().window!!.decorView, "نام لیست")!!.setText("زیست‌شناسی")
        // The positive button creates the list and shows it, which brings up its delete entry.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("new list") { shows(a, "🗑 حذفِ این لیست") }
        val list = Store.find("todoLists") { it.s("name") == "زیست‌شناسی" }!!
        add(a, "خلاصه‌نویسی فصل ۱")
        // A task added while the new list is shown goes into that list, not the default one.
        assertEquals(list.s("_id"), task().s("list"))

        click(a.window.decorView, "🗑 حذفِ این لیست")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the list record itself is gone from the Store.
        waitFor("deleted") { Store.get("todoLists", list.s("_id")!!) == null }
        val def = Store.find("todoLists") { it.s("userId") == STUDENT_ID && it.b("isDefault") == true }!!
        assertEquals(def.s("_id"), task().s("list"))
        // The screen falls back to My Day, and the deleted list's name disappears.
        waitFor("back to my day") { shows(a, "☀️ روز من") && !shows(a, "زیست‌شناسی") }
        // Only the default list remains for the student.
        assertTrue(Store.list("todoLists") { it.s("userId") == STUDENT_ID }.size == 1)
    }
}
