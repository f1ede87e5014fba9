/*
 * Drives one month's settlement end to end. Two paid payments are seeded, and the month is
 * generated through a dialog of year and month spinners. The same month is then generated again
 * with a forced overwrite, and the detail screen is opened, where the advisor's unpaid row is
 * marked paid. The generate helper turns a Jalali year and month into spinner positions. Each step
 * waits on the store or the screen, because the work finishes asynchronously. Totals are checked
 * both in the stored settlement and in the Persian-digit text of the detail screen.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Admins
import stubserver.Store
import stubserver.b
import stubserver.jalali
import stubserver.s
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Calendar

/** A month's settlement of the advisors' shares. */
class AdminSettlementTest : AppTest() {

    /** Opens the generate dialog and asks for Jalali [year]/[month]. */
    private fun generate(a: AdminSettlementActivity, year: Int, month: Int) {
        // The first two spinners in the dialog are taken as year, then month. The destructuring
        // throws if the dialog holds fewer than two.
        a.v<View>(R.id.generateButton).performClick()
        val (ys, ms) = allViews(dialog().window!!.decorView).filterIsInstance<Spinner>()
        // The year list is assumed to start one year before the calendar year minus 621. That base
        // year maps to index 0, and the year after it to index 1.
        ys.setSelection(year - (Calendar.getInstance().get(Calendar.YEAR) - 621 - 1))
        // Months are one-based and spinner positions zero-based, so month 1 is index 0 and month
        // 12 is index 11.
        ms.setSelection(month - 1)
        positive()
    }

    @Test fun aMonthIsSettledFromPaidPaymentsRegeneratedByForceAndAnAdvisorPaid() {
        // Two paid payments in a month the dialog offers (it offers the Jalali years around now).
        val at = Instant.now().minus(40, ChronoUnit.DAYS)
        paidPayment(NIMA_ID, 1_200_000, at); paidPayment(ELHAM_ID, 800_000, at)
        // The Jalali year and month of that instant's Tehran day are what generate must select.
        val (y, m) = jalali(Admins.tehranDay(at))

        val a = openTile(adminHome(), "تسویه حساب", AdminSettlementActivity::class.java)
        generate(a, y, m)
        // Both the success toast and a stored settlement must appear before the record is read.
        waitFor("generated") { toast() == a.getString(R.string.settlement_generate_success) && Store.list("settlements").isNotEmpty() }
        val first = Store.list("settlements").single()
        val generatedAt = first.s("generatedAt")
        // The two paid payments sum to 2,000,000: 1,200,000 plus 800,000.
        assertEquals(2_000_000L, first.s("totalRevenue")!!.toLong())  // the pending payment is left out
        // 45 % of 2,000,000 is 900,000.
        assertEquals(900_000L, first.s("totalAdvisorPayout")!!.toLong())  // level 1: 45 %

        // Generating the same month again finds the existing settlement and asks for a forced
        // regenerate instead of adding a second record.
        generate(a, y, m)
        waitFor("exists") { dialog().isShowing && texts(dialog().window!!.decorView).any { it.contains(a.getString(R.string.settlement_force_regenerate_confirm)) } }
        positive()
        // The forced regenerate replaces the single record in place, so only its generatedAt value
        // tells the two apart.
        waitFor("regenerated") { Store.list("settlements").single().s("generatedAt") != generatedAt }

        waitFor("listed") { texts(a.v(R.id.settlementsContainer)).isNotEmpty() }
        a.v<android.view.ViewGroup>(R.id.settlementsContainer).getChildAt(0).performClick()
        val d = follow(a, AdminSettlementDetailActivity::class.java)
        waitFor("detail") { d.v<TextView>(R.id.totalRevenueText).text.toString() == "۲,۰۰۰,۰۰۰" }
        // The institute's share is revenue minus payout: 2,000,000 − 900,000 = 1,100,000, shown
        // with Persian digits and comma grouping.
        assertEquals("۱,۱۰۰,۰۰۰", d.v<TextView>(R.id.totalInstituteText).text.toString())
        // The row counts two unpaid payments, one for each seeded payment.
        assertTrue(shows(d, "${fa(2)} ${d.getString(R.string.settlement_row_unpaid)}"))
        click(d.v(R.id.rowsContainer), d.getString(R.string.settlement_mark_paid))
        positive()
        waitFor("paid") { shows(d, d.getString(R.string.settlement_row_all_paid)) }
        // After marking paid, the first stored row belongs to ADVISOR_ID and every payment in it
        // has paid set to true.
        val row = Store.list("settlements").single().getAsJsonArray("rows")[0].asJsonObject
        assertEquals(ADVISOR_ID, row.s("advisorId"))
        assertTrue(row.getAsJsonArray("payments").all { it.asJsonObject.b("paid") == true })
    }
}
