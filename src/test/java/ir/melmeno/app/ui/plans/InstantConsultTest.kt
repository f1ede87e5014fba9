/*
 * Covers booking an instant consult from the Me tab and entering its session. paidBooking writes a
 * paid booking straight into Store, because only a test may mark one paid. The tests then check
 * the screen and Store side by side. The booking flow checks the quote dialog, the gateway URL,
 * the pending booking and its payment record. The other two tests seed a booking that started an
 * hour ago or one for tomorrow at 10, then check the session screen and the free hours.
 */
package ir.melmeno.app.ui.plans

import android.app.AlertDialog
import android.content.DialogInterface
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.advisor.InstantSessionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.Server
import stubserver.Store
import stubserver.obj
import stubserver.s
import java.time.LocalDate
import java.time.ZoneId

/**
 * A paid instant booking of [student] (the seeded student) with the seeded advisor at [at] (the stand-in's gateway
 * never pays: only a test may mark a booking paid). Returns its id.
 */
fun paidBooking(at: java.time.Instant, format: String, topic: String, amount: Int, notes: String = "", student: String = STUDENT_ID): String =
    Store.insert("instantBookings", obj("studentId" to student, "advisorId" to "650000000000000000000002", "duration" to 60,
        "format" to format, "scheduledAt" to at.toString(), "topic" to topic, "notes" to notes, "amount" to amount, "status" to "paid")).s("_id")!!

/** Book an instant consult; the student's instant session. */
class InstantConsultTest : AppTest() {
    /** The student's paid audio booking with Ali at [at]. */
    private fun booking(at: java.time.Instant) = paidBooking(at, "audio", "انتخاب رشته", 350_000, "بین تجربی و ریاضی مردد هستم")
    private val tehran = ZoneId.of("Asia/Tehran")
    /**
     * Gives tomorrow's Tehran date at h:00 sharp as an Instant. It is compared through toString()
     * with the stored scheduledAt, so both must be written in the same ISO-8601 form.
     */
    private fun tomorrowAt(h: Int) = LocalDate.now(tehran).plusDays(1).atTime(h, 0).atZone(tehran).toInstant()

    @Test fun bookingShowsTheServersQuoteThenOpensTheUnpaidGateway() {
        val a = fromMe("مشاوره‌ی فوری", InstantConsultActivity::class.java)
        settled(a)
        click(a.window.decorView, "فردا"); settled(a)
        // A topic typed before the hour is picked stays.
        field(a, "موضوعِ مشاوره").setText("انتخاب رشته")
        click(a.window.decorView, "۰۹:۰۰")
        click(a.window.decorView, "مشاهده‌ی مبلغ و پرداخت")
        var d: AlertDialog? = null
        // The quote dialog shows only after the server answers, so the latest dialog is polled
        // until one exists.
        waitFor("quote") { d = ShadowAlertDialog.getLatestAlertDialog(); d != null }
        val dialog = d!!
        val quote = org.robolectric.Shadows.shadowOf(dialog).message.toString()
        assertTrue(quote, "علی رضایی" in quote && toman(350_000L) in quote)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val url = gatewayOpened(a)
        assertTrue(url.toString().startsWith("${Server.url}/pay/"))
        // single() fails unless the student has exactly one pending booking, so a duplicate
        // created by the click would be caught.
        val b = Store.list("instantBookings") { it.s("studentId") == STUDENT_ID && it.s("status") == "pending" }.single()
        assertEquals(tomorrowAt(9).toString(), b.s("scheduledAt"))
        assertEquals("انتخاب رشته", b.s("topic"))
        // The payment must point at that booking and carry the quoted amount. s() reads it as the
        // string "350000".
        assertEquals(b.s("_id"), lastPayment().s("bookingId"))
        assertEquals("350000", lastPayment().s("amount"))
        // The gateway page reports the payment unpaid, and the booking is still pending
        // afterwards.
        assertTrue("unpaid" in fetch(url.toString()))
        assertEquals("pending", Store.get("instantBookings", b.s("_id")!!)!!.s("status"))
    }

    @Test fun anOpenBookingOpensItsSession() {
        // This booking's start is an hour in the past, so the screen treats it as the current one
        // and offers entry to its session.
        booking(java.time.Instant.now().minusSeconds(3600))
        val a = fromMe("مشاوره‌ی فوری", InstantConsultActivity::class.java)
        waitFor("active booking") { shows(a, "ورود به جلسه") }
        click(a.window.decorView, "ورود به جلسه")
        val s = follow(a, InstantSessionActivity::class.java)
        waitFor("session") { shows(s, "جلسه بازه") }
        assertTrue(shows(s, "علی رضایی") && shows(s, "انتخاب رشته") && shows(s, "صوتی"))
        assertFalse(shows(s, "گفتگو و تماس"))   // chat is the advisor's side
    }

    @Test fun aPaidBookingTakesTheAdvisorsHourAndItsSessionWaitsForIt() {
        booking(tomorrowAt(10))
        val a = fromMe("مشاوره‌ی فوری", InstantConsultActivity::class.java)
        settled(a)
        click(a.window.decorView, "فردا"); settled(a)
        // The seeded 10:00 booking removes that hour from tomorrow's list, while 09:00 and 11:00
        // stay.
        assertTrue(shows(a, "۰۹:۰۰") && shows(a, "۱۱:۰۰"))
        assertFalse(shows(a, "۱۰:۰۰"))
        click(a.window.decorView, "ورود به جلسه")
        val s = follow(a, InstantSessionActivity::class.java)
        // The session screen opens for the future booking but says its time has not come yet.
        waitFor("session") { shows(s, "هنوز زمانش نرسیده") }
    }
}
