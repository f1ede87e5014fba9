/*
 * Edits a plan's base price and takes a discount code through creation, a refused duplicate,
 * deactivation and deletion, checking the Store at each step. code finds a discount card by the
 * start of its text, and create fills the code, value and a fixed max-uses value of 50 before
 * pressing create.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.b
import stubserver.s

/** Plan prices and discount codes. */
class AdminPlansTest : AppTest() {

    private fun code(a: AdminPlansActivity, code: String): View {
        val box = a.v<LinearLayout>(R.id.discountContainer)
        // Prefix match on any text in the card, so the first card whose text starts with the code
        // wins.
        return (0 until box.childCount).map { box.getChildAt(it) }.firstOrNull { c -> texts(c).any { it.startsWith(code) } }
            ?: throw AssertionError("no card for $code")
    }

    private fun create(a: AdminPlansActivity, code: String, value: String) {
        a.v<EditText>(R.id.dcCodeInput).setText(code)
        a.v<EditText>(R.id.dcValueInput).setText(value)
        // Max uses is always 50, which the stored maxUses of "50" reflects.
        a.v<EditText>(R.id.dcMaxUsesInput).setText("50")
        a.v<View>(R.id.dcCreateButton).performClick()
    }

    @Test fun aPriceIsSavedAndACodeCreatedToggledAndDeleted() {
        val a = openTile(adminHome(), "طرح‌ها و تخفیف‌ها", AdminPlansActivity::class.java)
        waitFor("plans") { shows(a, "طرح طلایی") }
        // The first child of plansContainer is expected to be the gold plan.
        val gold = a.v<LinearLayout>(R.id.plansContainer).getChildAt(0)
        // The base-price input is picked from the card's inputs by its hint.
        val base = allViews(gold).filterIsInstance<EditText>().first { it.hint == a.getString(R.string.plans_field_base_price) }
        base.setText("1300000")
        click(gold, a.getString(R.string.plans_save_button_prefix))
        waitFor("saved") { toast() == a.getString(R.string.plans_save_success_prefix) + " طرح طلایی" }
        // The stored basePrice is compared as the string "1300000".
        assertEquals("1300000", Store.find("plans") { it.s("name") == "طرح طلایی" }!!.s("basePrice"))

        a.v<View>(R.id.tabDiscounts).performClick()
        create(a, "spring15", "15")
        waitFor("created") { toast() == a.getString(R.string.plans_dc_create_success) }
        // The code was typed as "spring15" and is stored upper-cased. Type percent, one use per
        // user and active status come without being entered.
        val d = Store.find("discountCodes") { it.s("code") == "SPRING15" }!!
        assertEquals(listOf("percent", "15", "50", "1", "true"), listOf("type", "value", "maxUses", "maxUsesPerUser", "isActive").map { d.s(it) })
        // Clears the success toast so the refusal wait cannot match an old toast.
        ShadowToast.reset()
        create(a, "SPRING15", "10")  // the same code again
        waitFor("refused") { toast() == a.getString(R.string.admin_error_generic) }
        // The duplicate left exactly one SPRING15 record.
        assertEquals(1, Store.list("discountCodes") { it.s("code") == "SPRING15" }.size)

        waitFor("card") { runCatching { code(a, "SPRING15") }.isSuccess }
        click(code(a, "SPRING15"), a.getString(R.string.plans_dc_action_deactivate))
        waitFor("inactive") { Store.get("discountCodes", d.s("_id")!!)!!.b("isActive") == false &&
            texts(code(a, "SPRING15")).contains(a.getString(R.string.plans_dc_action_activate)) }
        click(code(a, "SPRING15"), a.getString(R.string.admin_action_delete))
        // Deletion asks for confirmation first.
        positive()
        waitFor("deleted") { toast() == a.getString(R.string.plans_dc_delete_success) }
        // After deletion the code is gone from the Store.
        assertNull(Store.get("discountCodes", d.s("_id")!!))
    }
}
