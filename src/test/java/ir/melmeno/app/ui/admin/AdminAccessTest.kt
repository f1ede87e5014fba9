/*
 * Tests the admin-access screen through its UI and checks each effect in the stub server's Store.
 * fill types an admin's details and presses create. card finds one admin's card, so later clicks
 * hit that admin's own buttons. The first test covers client-side and server-side password
 * refusal, creation with one permission, saving permissions, deactivation and reactivation, and
 * promotion. The second signs in as an admin limited to plans and checks which screens load,
 * before and after that admin is deactivated in the Store.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.Users
import stubserver.b
import stubserver.obj
import stubserver.s

/** Admin accounts and their permissions. */
class AdminAccessTest : AppTest() {

    /**
     * Always presses create, so a call with bad input exercises the refusal path.
     */
    private fun fill(a: AdminAccessActivity, name: String, phone: String, password: String) {
        a.v<EditText>(R.id.newNameInput).setText(name)
        a.v<EditText>(R.id.newPhoneInput).setText(phone)
        a.v<EditText>(R.id.newPasswordInput).setText(password)
        a.v<View>(R.id.createButton).performClick()
    }

    private fun card(a: AdminAccessActivity, name: String): View {
        val box = a.v<LinearLayout>(R.id.adminsContainer)
        // Only direct children of adminsContainer are scanned, and the first card with any text
        // exactly equal to name wins. The AssertionError lets a caller inside runCatching keep
        // retrying.
        return (0 until box.childCount).map { box.getChildAt(it) }.firstOrNull { c -> texts(c).any { it == name } }
            ?: throw AssertionError("no card for $name")
    }

    @Test fun anAdminIsCreatedGivenPermissionsActivatedAndPromoted() {
        val a = openTile(adminHome(), "دسترسی‌ها", AdminAccessActivity::class.java)
        // "Short1" is refused before any request: the error toast is already there, so no wait is
        // needed.
        fill(a, "حمید رسولی", "09120000099", "Short1")
        assertEquals(a.getString(R.string.access_error_password), toast())
        fill(a, "حمید رسولی", "09120000099", "longenough")  // long, but no capital or digit: the server refuses it
        waitFor("refused") { toast() == a.getString(R.string.admin_error_generic) }
        // After both refusals no user exists for this phone.
        assertNull(Users.byPhone("09120000099"))

        (a.v<LinearLayout>(R.id.newPermsContainer).getChildAt(1) as CheckBox).isChecked = true  // plans
        // The third attempt, with one permission box checked, creates the user, and its stored
        // adminPermissions holds exactly that one entry.
        fill(a, "حمید رسولی", "09120000099", "Strong123")
        waitFor("created") { toast() == a.getString(R.string.access_create_success) }
        val id = Users.byPhone("09120000099")!!.s("_id")!!
        assertEquals(listOf("plans"), Store.get("users", id)!!.getAsJsonArray("adminPermissions").map { it.asString })

        // The card only appears after the list reloads; runCatching turns a missing card into
        // false so waitFor retries.
        waitFor("card") { runCatching { card(a, "حمید رسولی") }.isSuccess }
        // The index 6 relies on the order of the checkboxes inside a card.
        val perms = allViews(card(a, "حمید رسولی")).filterIsInstance<CheckBox>()
        perms[6].isChecked = true  // support
        click(card(a, "حمید رسولی"), a.getString(R.string.access_save_permissions))
        waitFor("saved") { toast() == a.getString(R.string.access_save_success) }
        // The saved list keeps the earlier entry and appends the new one: plans, then support.
        assertEquals(listOf("plans", "support"), Store.get("users", id)!!.getAsJsonArray("adminPermissions").map { it.asString })

        click(card(a, "حمید رسولی"), a.getString(R.string.access_action_deactivate))
        // Waits for both the Store flag and the card's button label to flip, so the next click
        // finds the activate button.
        waitFor("inactive") { Store.get("users", id)!!.b("adminActive") == false && texts(card(a, "حمید رسولی")).contains(a.getString(R.string.access_action_activate)) }
        click(card(a, "حمید رسولی"), a.getString(R.string.access_action_activate))
        waitFor("active") { Store.get("users", id)!!.b("adminActive") == true }

        click(card(a, "حمید رسولی"), a.getString(R.string.access_action_promote))
        // Promotion asks for confirmation first.
        positive()
        waitFor("promoted") { Store.get("users", id)!!.b("isSuperAdmin") == true }
    }

    /** Signs in from the launcher with [phone]; returns the dashboard. */
    private fun adminHomeAs(phone: String): AdminMainActivity {
        val l = launch()
        l.v<EditText>(R.id.phoneInput).setText(phone)
        l.v<EditText>(R.id.passwordInput).setText(PASSWORD)
        l.v<View>(R.id.loginButton).performClick()
        // Returns the dashboard that the login leads to.
        return follow(l, AdminMainActivity::class.java)
    }

    @Test fun aLimitedAdminReachesOnlyWhatTheyMayAndNothingOnceDeactivated() {
        // Inserted straight into the Store as an active admin with only the plans permission,
        // without going through the access screen.
        val id = Store.insert("users", obj("role" to "admin", "name" to "ادمین طرح‌ها", "phone" to "09120000098", "password" to PASSWORD,
            "isSuperAdmin" to false, "adminPermissions" to listOf("plans"), "adminActive" to true)).s("_id")!!
        val home = adminHomeAs("09120000098")
        waitFor("dashboard") { shows(home, "🛒 خریدهای امروز") }
        val users = openTile(home, "کاربران (", AdminUsersActivity::class.java)
        // The users screen opens, but the server refuses its data, which shows the generic error.
        waitFor("refused") { toast() == users.getString(R.string.admin_error_generic) }
        val plans = openTile(home, users.getString(R.string.admin_tile_plans), AdminPlansActivity::class.java)
        waitFor("plans") { shows(plans, "طرح طلایی") }

        // Deactivated in the Store while still signed in, so the next request is refused.
        Store.update("users", id, obj("adminActive" to false))
        // Clears the earlier refusal toast so it cannot satisfy the next wait.
        ShadowToast.reset()
        val again = openTile(home, users.getString(R.string.admin_tile_plans), AdminPlansActivity::class.java)
        waitFor("refused again") { toast() == users.getString(R.string.admin_error_generic) }
        assertFalse(shows(again, "WELCOME20"))  // discount codes are the admin's; the plan list is public
    }
}
