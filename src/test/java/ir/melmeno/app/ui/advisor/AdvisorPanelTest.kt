/*
 * Holds the lookup and navigation helpers the advisor tests share, and tests the dashboard's
 * figures, the students list, the FAQ and the bank-account form against data put in the stub
 * Store. Every helper searches the activity's decor view, and apart from findViewById matches only
 * shown views by their whole text or hint. advisorHome logs in and waits for the greeting, and
 * tile taps a dashboard label and follows to the screen it starts.
 */
package ir.melmeno.app.ui.advisor

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.admin.allViews
import ir.melmeno.app.ui.admin.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.obj
import stubserver.s
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Store ids of the seeded advisor and student users.
 */
const val ADVISOR = "650000000000000000000002"
const val STUDENT = "650000000000000000000001"

fun root(a: Activity): View = a.window.decorView

/** The shown TextView whose whole text is [label]. */
fun textView(a: Activity, label: String): TextView =
    allViews(root(a)).filterIsInstance<TextView>().firstOrNull { it.text.toString() == label && it.isShown }
        ?: throw AssertionError("nothing reads $label")

/** Taps the first shown view whose whole text is [label] and that is, or sits in, something tappable. */
fun tap(a: Activity, label: String) {
    // Each shown view reading exactly label is tried in turn. Its parents are climbed to the first
    // one with a click listener, so a label inside a clickable row still taps the row.
    for (t in allViews(root(a)).filterIsInstance<TextView>().filter { it.text.toString() == label && it.isShown }) {
        var v: View? = t
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // A match with nothing clickable above it is skipped, and the next one is tried.
        if (v != null) { v.performClick(); return }
    }
    throw AssertionError("nothing tappable reads $label")
}

/** The [n]th shown input whose hint is [hint]. */
fun input(a: Activity, hint: String, n: Int = 0): EditText =
    allViews(root(a)).filterIsInstance<EditText>().filter { it.hint?.toString() == hint && it.isShown }.getOrNull(n)
        ?: throw AssertionError("no input $hint")

/** Logs in from the launcher as the seeded advisor; the dashboard once it has loaded. */
fun AppTest.advisorHome(): AdvisorMainActivity {
    val home = follow(login("advisor"), AdvisorMainActivity::class.java)
    waitFor("dashboard") { shows(home, "سلام") }
    return home
}

/** Taps the dashboard tile [label] and opens the screen it asks for. */
fun <T : Activity> AppTest.tile(home: Activity, label: String, cls: Class<T>): T {
    tap(home, label)
    return follow(home, cls)
}

/** The dashboard's figures, my students, the FAQ and the bank account. */
class AdvisorPanelTest : AppTest() {

    @Test fun dashboardCountsStudentsCapacityAndRatingsFromStoredData() {
        Store.update("users", ADVISOR, obj("advisorLevel" to 3, "extraCapacity" to 1, "advisorRating" to 4))
        Store.insert("users", obj("role" to "student", "name" to "نیما کاظمی", "advisorId" to ADVISOR))
        // A student with no advisor is not counted among this advisor's students.
        Store.insert("users", obj("role" to "student", "name" to "دیگری", "advisorId" to null))
        // One completed survey: ratings 4 and 5 average 4.5, the text answer is left out, and the
        // survey counts as one opinion.
        Store.insert("surveys", obj("advisorId" to ADVISOR, "status" to "completed",
            "answers" to listOf(obj("questionType" to "rating", "ratingValue" to 4), obj("questionType" to "rating", "ratingValue" to 5),
                obj("questionType" to "text", "textValue" to "خوب"))))
        val home = advisorHome()
        val shown = allViews(root(home)).filterIsInstance<TextView>().map { it.text.toString() }
        // Level 3 → 8 seats, plus 1 extra = 9; 2 students of this advisor; 7 free.
        assertTrue(shown.containsAll(listOf("۳", "۹", "۲", "۷")))
        assertTrue(shows(home, "امتیاز مدیریت: ۴ از ۵"))
        assertTrue(shows(home, "امتیاز نظرسنجی: ۴٫۵ از ۵ (۱ نظر)"))
        // With 7 seats free, the capacity-full notice must not show.
        assertFalse(shows(home, home.getString(R.string.advisor_capacity_full)))
    }

    @Test fun myStudentsShowPlanExpiryColours() {
        // Paid 27 days ago for one month, so the plan ends within days and the row turns red with
        // a warning sign.
        val paid = Instant.now().minus(27, ChronoUnit.DAYS).toString()
        Store.insert("payments", obj("studentId" to STUDENT, "status" to "paid", "planName" to "طلایی", "months" to 1, "paidAt" to paid))
        Store.insert("users", obj("role" to "student", "name" to "نیما کاظمی", "phone" to "09120000009", "advisorId" to ADVISOR))
        val list = tile(advisorHome(), "دانش‌آموزان", AdvisorStudentsActivity::class.java)
        waitFor("students") { shows(list, "نیما کاظمی") && shows(list, "طلایی") }
        val expiring = allViews(root(list)).filterIsInstance<TextView>().first { "طلایی" in it.text }
        assertEquals(ContextCompat.getColor(list, R.color.colorRed), expiring.currentTextColor)
        assertTrue(expiring.text.startsWith("⚠️"))
        // At least one listed student has no paid plan and shows the no-plan text.
        assertTrue(shows(list, list.getString(R.string.advisor_plan_none)))
    }

    @Test fun faqListsTheStoredQuestions() {
        Store.insert("faq", obj("question" to "سهمِ مشاور چند درصد است؟", "answer" to "بسته به سطح.", "order" to 3))
        val faq = tile(advisorHome(), "سؤالات متداول", AdvisorFaqActivity::class.java)
        waitFor("faq") { shows(faq, "سهمِ مشاور چند درصد است؟") }
        // The seeded question is listed alongside the one added.
        assertTrue(shows(faq, "تسویه‌ی ماهانه کی انجام می‌شود؟"))
        assertTrue(shows(faq, "بسته به سطح."))
    }

    @Test fun bankAccountIsPrefilledAndSaved() {
        Store.update("users", ADVISOR, obj("cardNumber" to "6037991234567890"))
        val a = tile(advisorHome(), "حساب بانکی", AdvisorAccountActivity::class.java)
        val card = a.findViewById<EditText>(R.id.cardInput)!!
        // The form is filled from the stored card after loading, so edits wait for it.
        waitFor("card") { card.text.toString() == "6037991234567890" }
        card.setText("6219861034567890")
        a.findViewById<EditText>(R.id.shebaInput)!!.setText("IR120170000000123456789012")
        a.findViewById<View>(R.id.saveButton)!!.performClick()
        // Saving is confirmed only by the toast that comes after the server replies.
        waitFor("saved") { toast() == "اطلاعاتِ بانکی ذخیره شد" }
        val me = Store.get("users", ADVISOR)!!
        assertEquals("6219861034567890", me.s("cardNumber"))
        assertEquals("IR120170000000123456789012", me.s("shebaNumber"))
    }

    @Test fun emptyOrShortCardNumberIsRefusedAndNothingChanges() {
        Store.update("users", ADVISOR, obj("cardNumber" to "6037991234567890"))
        val a = tile(advisorHome(), "حساب بانکی", AdvisorAccountActivity::class.java)
        val card = a.findViewById<EditText>(R.id.cardInput)!!
        // Waiting for the prefill first keeps it from overwriting the emptied input.
        waitFor("card") { card.text.isNotEmpty() }
        card.setText("")
        a.findViewById<View>(R.id.saveButton)!!.performClick()
        waitFor("refused") { toast() == "شماره‌ی کارت را وارد کنید" }
        card.setText("12345")
        a.findViewById<View>(R.id.saveButton)!!.performClick()
        waitFor("refused") { toast() == "شماره‌ی کارت باید ۱۶ رقم باشد" }
        // Both refusals leave the stored card as it was, with no shebaNumber stored.
        assertEquals("6037991234567890", Store.get("users", ADVISOR)!!.s("cardNumber"))
        assertNull(Store.get("users", ADVISOR)!!.s("shebaNumber"))
    }
}
