package ir.melmeno.app.ui.admin

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.plans.toman
import ir.melmeno.app.ui.widget.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.b
import stubserver.nowIso
import stubserver.obj
import stubserver.s

const val ADMIN_ID = "650000000000000000000003"
const val ADVISOR_ID = "650000000000000000000002"
const val STUDENT_ID = "650000000000000000000001"
/** Seeded in stubs/server/seed/admin.json: students without an advisor. */
const val NIMA_ID = "650000000000000000000011"
const val ELHAM_ID = "650000000000000000000012"

/**
 * A plan purchase of [student] with Ali, paid at [at] (the stand-in's gateway never pays: only a test
 * may mark a payment paid). Returns it.
 */
fun paidPayment(student: String, amount: Int, at: java.time.Instant) = Store.insert("payments", obj("studentId" to student,
    "advisorId" to ADVISOR_ID, "type" to "subscribe", "planName" to "طرح طلایی", "months" to 1, "amount" to amount,
    "status" to "paid", "paidAt" to at.toString()))

/** A view of [id] (fails when the screen has none). */
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

/** Logs in as the seeded admin and returns the dashboard once it has loaded. */
fun AppTest.adminHome(): AdminMainActivity {
    val home = follow(login("admin"), AdminMainActivity::class.java)
    waitFor("dashboard") { shows(home, "🛒 خریدهای امروز") }
    return home
}

/** Taps the dashboard tile [label] and starts the screen it opens. */
fun <T : Activity> AppTest.openTile(home: AdminMainActivity, label: String, cls: Class<T>): T {
    click(home.window.decorView, label)
    return follow(home, cls)
}

/** The dialog shown last (AlertDialog of the platform). */
fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? ?: throw AssertionError("no dialog")

/** Types [text] into the dialog's only input and taps its positive button (promptText). */
fun answerPrompt(text: String) {
    val d = dialog()
    fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(d.window!!.decorView)!!.setText(text)
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Picks item [i] of the latest chooser (a list dialog). */
fun pick(i: Int) = shadowOf(dialog()).clickOnItem(i)

fun positive() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The admin's dashboard. */
class AdminDashboardTest : AppTest() {

    @Test fun countsComeFromTheStoreAndAnOverdueFirstContactIsReviewed() {
        // A purchase paid today (only a test may mark a payment paid).
        Store.insert("payments", obj("studentId" to NIMA_ID, "advisorId" to ADVISOR_ID, "planName" to "طرح طلایی",
            "amount" to 1_500_000, "status" to "paid", "paidAt" to nowIso()))
        val home = adminHome()
        val users = Store.list("users")
        assertTrue(texts(home.window.decorView).containsAll(listOf(fa(users.size), fa(users.count { it.s("role") == "student" }))))
        assertTrue(shows(home, "${fa(1)} خرید  •  ${toman(1_500_000L)}"))
        assertTrue(shows(home, "خریدهای موفق: ${fa(Store.list("payments") { it.s("status") == "paid" }.size)}"))
        // The seeded plan of 2024 was never reviewed by its advisor.
        assertTrue(shows(home, "🗓 برنامه‌های بدونِ بررسی"))

        // The seeded first contact of 2024 is still pending: overdue.
        assertTrue(shows(home, "📞 تماسِ اولِ عقب‌افتاده (${fa(1)})"))
        click(home.window.decorView, "سارا محمدی")
        positive()
        waitFor("reviewed") { !shows(home, "📞 تماسِ اولِ عقب‌افتاده") }
        assertFalse(dialog().isShowing)
        val fc = Store.get("firstContacts", "6500000000000000000d0001")!!
        assertEquals(true, fc.b("adminReviewed"))
        assertEquals(ADMIN_ID, fc.s("reviewedBy"))
    }
}
