/*
 * Builds a new curriculum subject in the admin editor, saves its chapters, edits a chapter name
 * and deletes the subject, comparing each step with the stored record. chapters flattens a stored
 * subject into one string per chapter, so a whole tree compares as a list. Screen waits follow the
 * store waits, because the list reloads after each save.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.main.viewByDesc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubserver.Store
import stubserver.s

/** A subject gets chapters and subchapters, is edited, and is deleted. */
class CurriculumTest : AppTest() {

    /**
     * Each chapter becomes "name:sub@pages,sub@pages". One chapter with one subchapter on pages
     * 1-14 gives "chapter:subchapter@1-14".
     */
    private fun chapters(id: String) = Store.get("curriculum", id)!!.getAsJsonArray("chapters").map { ch ->
        val o = ch.asJsonObject
        o.s("name") + ":" + o.getAsJsonArray("subChapters").joinToString(",") { s -> s.asJsonObject.let { "${it.s("name")}@${it.s("pageRange")}" } }
    }

    @Test fun aSubjectIsBuiltEditedAndDeleted() {
        val home = adminHome()
        click(home.window.decorView, "سرفصل‌ها (کوریکولوم)")
        val a = follow(home, CurriculumAdminActivity::class.java)
        waitFor("list") { shows(a, "زیست‌شناسی ۳") }
        click(a.window.decorView, "➕ درسِ جدید")
        answerPrompt("شیمی ۳")
        waitFor("editor") { shows(a, "➕ فصلِ جدید") }
        val id = Store.find("curriculum") { it.s("subject") == "شیمی ۳" }!!.s("_id")!!
        // The prompt asked only for a name, yet the new subject is stored with these field and
        // grade values.
        assertEquals(listOf("تجربی", "دوازدهم"), listOf("field", "grade").map { Store.get("curriculum", id)!!.s(it) })

        click(a.window.decorView, "➕ فصلِ جدید")
        editByHint(a.window.decorView, "نامِ فصل").setText("فصل ۱: مولکول‌ها")
        click(a.window.decorView, "➕ زیرفصل")
        editByHint(a.window.decorView, "زیرفصل ۱").setText("ترکیب‌های آلی")
        editByHint(a.window.decorView, "صفحه").setText("1-14")
        click(a.window.decorView, "➕ زیرفصل")  // left without a name: not saved
        click(a.window.decorView, "💾 ذخیره‌ی سرفصل")
        waitFor("saved") { chapters(id).isNotEmpty() }
        assertEquals(listOf("فصل ۱: مولکول‌ها:ترکیب‌های آلی@1-14"), chapters(id))
        // The list's summary counts chapters and subchapters, and the new subject appears among
        // the list's texts.
        waitFor("list again") { shows(a, "۱ فصل · ۱ زیرفصل") && "شیمی ۳" in texts(a.window.decorView) }

        // Tapping the subject's card reopens its editor with the saved chapter.
        cardOf(a.window.decorView, "شیمی ۳").performClick()
        editByHint(a.window.decorView, "نامِ فصل").setText("فصل ۱: شیمیِ آلی")
        click(a.window.decorView, "💾 ذخیره‌ی سرفصل")
        waitFor("edited") { chapters(id) == listOf("فصل ۱: شیمیِ آلی:ترکیب‌های آلی@1-14") }

        waitFor("list") { "شیمی ۳" in texts(a.window.decorView) }
        val row = cardOf(a.window.decorView, "شیمی ۳")
        // The delete control is found by its content description, not by visible text.
        viewByDesc(row, "حذف")!!.performClick()
        positive()
        waitFor("deleted") { Store.get("curriculum", id) == null }
        waitFor("gone") { !shows(a, "شیمی ۳") }
        // Only the seeded subject remains.
        assertEquals(1, Store.list("curriculum").size)
    }
}
