/*
 * Provides view helpers shared by the admin tests and tests the users screen. allViews flattens a
 * view tree depth first, each parent before its children. dialogInputs uses it to list the latest
 * dialog's text fields in layout order. The first test searches and filters users, assigns an
 * advisor through a chain of dialogs, resets a password and deletes a user. The second test edits
 * a student's detail row by row through ✎ buttons. Results are checked in the store and, for
 * credentials, by signing in.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.login.signsIn
import ir.melmeno.app.ui.widget.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.b
import stubserver.s

/** Every view under [v], depth first. */
fun allViews(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

/** The EditTexts of the latest dialog, in order. */
fun dialogInputs(): List<EditText> = allViews(dialog().window!!.decorView).filterIsInstance<EditText>()

/** The users list and one user's detail. */
class AdminUsersTest : AppTest() {

    // Only the tile label's start, up to and including the opening parenthesis, is given.
    private fun users(home: AdminMainActivity) = openTile(home, "کاربران (", AdminUsersActivity::class.java)

    /** The card in the users list that shows [name]. */
    private fun card(a: AdminUsersActivity, name: String): View {
        val box = a.v<LinearLayout>(R.id.usersContainer)
        // Unlike the survey test's card, the name must equal a whole text, not just appear inside
        // one.
        return (0 until box.childCount).map { box.getChildAt(it) }.firstOrNull { c -> texts(c).any { it == name } }
            ?: throw AssertionError("no card for $name")
    }

    private fun count(a: AdminUsersActivity) = a.v<TextView>(R.id.resultCountText).text.toString()

    @Test fun usersAreFoundAndAnAdvisorAssignedAPasswordResetAndAUserDeleted() {
        val a = users(adminHome())
        // Three students are listed when the screen first loads.
        waitFor("students") { count(a) == "${fa(3)} کاربر" }
        a.v<EditText>(R.id.searchInput).setText("0912000001")
        // The count is read right after setText, with no wait.
        assertEquals("${fa(2)} کاربر", count(a))  // 09120000011 and 09120000012
        a.v<EditText>(R.id.searchInput).setText("")
        a.v<View>(R.id.tabAdvisor).performClick()
        assertTrue(texts(a.v(R.id.usersContainer)).contains("علی رضایی"))
        a.v<View>(R.id.tabStudent).performClick()
        a.v<Spinner>(R.id.fieldFilterSpinner).setSelection(1)  // ریاضی
        a.v<EditText>(R.id.searchInput).setText("")
        // With the field filter on ریاضی and no search text, one student remains.
        assertEquals("${fa(1)} کاربر", count(a))

        // Advisor, then plan, then days: the student gets the advisor, a history line and a first contact.
        click(card(a, "نیما کاظمی"), a.getString(R.string.admin_action_assign_advisor))
        val advisors = dialog()
        pick(0)
        // Each step opens a new dialog. The identity check tells when the plan list has replaced
        // the advisor list.
        waitFor("plans") { dialog() !== advisors }
        pick(0)
        // The days entered here are stored on the advisor history record read below.
        dialogInputs()[0].setText("30")
        positive()
        waitFor("assigned") { toast() == a.getString(R.string.admin_assign_success) }
        assertEquals(ADVISOR_ID, Store.get("users", NIMA_ID)!!.s("advisorId"))
        assertEquals("30", Store.find("advisorHistory") { it.s("studentId") == NIMA_ID }!!.s("days"))
        // Assigning also creates a first-contact record in pending state.
        assertEquals("pending", Store.find("firstContacts") { it.s("studentId") == NIMA_ID }!!.s("status"))

        click(card(a, "نیما کاظمی"), a.getString(R.string.admin_action_reset_password))
        val ask = dialog()
        positive()
        // After the confirm, a new dialog shows the temporary password.
        waitFor("temp password") { dialog() !== ask }
        val temp = Store.get("users", NIMA_ID)!!.s("password")!!
        // The dialog must show the same password now stored on the user.
        assertTrue(texts(dialog().window!!.decorView).any { temp in it })

        // The field filter goes back to position 0, so that ELHAM's card can be found by name.
        a.v<Spinner>(R.id.fieldFilterSpinner).setSelection(0)
        a.v<EditText>(R.id.searchInput).setText("الهام")
        click(card(a, "الهام نوری"), a.getString(R.string.admin_action_delete))
        positive()
        waitFor("deleted") { toast() == a.getString(R.string.admin_delete_success) }
        assertNull(Store.get("users", ELHAM_ID))
        // After the deletion, the search for that name matches no one.
        waitFor("list") { count(a) == "${fa(0)} کاربر" }
        assertTrue(signsIn("09120000011", temp))  // last: it signs the admin out
    }

    /** Taps the ✎ of the detail row labelled [label]. */
    private fun editRow(a: AdminUserDetailActivity, label: String) {
        val row = allViews(a.window.decorView).filterIsInstance<LinearLayout>()
            .first { it.childCount == 3 && (it.getChildAt(0) as? TextView)?.text?.toString() == label }
        row.getChildAt(2).performClick()
    }

    @Test fun aStudentIsEditedFieldByField() {
        val list = users(adminHome())
        waitFor("students") { runCatching { card(list, "نیما کاظمی") }.isSuccess }
        card(list, "نیما کاظمی").performClick()
        val a = follow(list, AdminUserDetailActivity::class.java)
        waitFor("detail") { shows(a, "ریاضی") }

        editRow(a, "نام")
        answerPrompt("نیما کاظمی‌نژاد")
        waitFor("name") { shows(a, "👤 نیما کاظمی‌نژاد") }
        editRow(a, "کد ملی")
        answerPrompt("123")
        // A three-digit national id is refused with a toast. The stored id keeps its seeded value,
        // checked at the end.
        waitFor("refused") { toast() == "کد ملی باید ۱۰ رقم باشد" }
        editRow(a, "رشته")
        pick(0)
        // Option 0 of the field picker is تجربی.
        waitFor("field") { Store.get("users", NIMA_ID)!!.s("field") == "تجربی" }
        // The current dialog is kept so the wait below can tell when the advisor list has replaced
        // it.
        val last = dialog()
        editRow(a, "مشاور")
        waitFor("advisors") { dialog() !== last }
        pick(0)
        waitFor("advisor shown") { shows(a, "علی رضایی") }
        editRow(a, "وضعیت")
        // Confirming the status prompt blocks the user.
        positive()
        waitFor("blocked") { shows(a, "⛔ مسدود") }
        // A new role is shown, and the reload reads the advisor's fields.
        editRow(a, "نقش")
        pick(1)
        // After the role change the page reloads and shows the advisor-only photo hint.
        waitFor("role") { shows(a, "· مشاور") && shows(a, "برای عوض‌کردنِ عکس روی عکس بزن") }

        val u = Store.get("users", NIMA_ID)!!
        assertEquals("نیما کاظمی‌نژاد", u.s("name"))
        // The refused edit left the seeded national id unchanged.
        assertEquals("0056789012", u.s("nationalId"))
        assertEquals(ADVISOR_ID, u.s("advisorId"))
        assertEquals(true, u.b("isBlocked"))
        assertEquals("advisor", u.s("role"))
        // A blocked user cannot sign in, even with the right password.
        assertFalse(signsIn("09120000011", PASSWORD))  // blocked
    }
}
