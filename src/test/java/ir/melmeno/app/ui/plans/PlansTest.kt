package ir.melmeno.app.ui.plans

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Server
import stubserver.Store
import stubserver.obj
import stubserver.s
import java.time.Instant
import java.time.temporal.ChronoUnit

const val STUDENT_ID = "650000000000000000000001"

/** Logs in as the seeded student (or [who]), opens the Me tab, waits for its data, taps [row] and returns the screen it opens. */
fun <T : Activity> AppTest.fromMe(row: String, cls: Class<T>, who: String = "student"): T {
    val home = follow(login(who), MainActivity::class.java)
    home.findViewById<View>(R.id.navProfile)!!.performClick()
    waitFor("Me tab") { home.supportFragmentManager.findFragmentByTag("tab4")?.view?.let { v -> texts(v).any { "طرحِ" in it } } == true }
    click(home.window.decorView, row)
    return follow(home, cls)
}

/** Every view of type [T] under [v]. */
inline fun <reified T : View> all(v: View): List<T> = allOf(v, T::class.java)

fun <T : View> allOf(v: View, cls: Class<T>): List<T> = when {
    cls.isInstance(v) -> listOf(cls.cast(v)!!)
    v is ViewGroup -> (0 until v.childCount).flatMap { allOf(v.getChildAt(it), cls) }
    else -> emptyList()
}

/** The EditText whose hint contains [hint]. */
fun field(a: Activity, hint: String): EditText = all<EditText>(a.window.decorView).first { hint in it.hint.toString() }

/** Waits until the screen's pull-to-refresh spinner stops (its requests have answered). */
fun AppTest.settled(a: Activity) = waitFor("load") { all<SwipeRefreshLayout>(a.window.decorView).none { it.isRefreshing } }

/** Waits for the browser intent [a] starts and returns its URL. */
fun AppTest.gatewayOpened(a: Activity): Uri {
    var url: Uri? = null
    waitFor("gateway") {
        while (url == null) { val i = shadowOf(a).nextStartedActivity ?: break; if (i.action == Intent.ACTION_VIEW) url = i.data }
        url != null
    }
    return url!!
}

/** A plain GET of an absolute URL (the gateway page), as a browser would. */
fun fetch(url: String): String = java.net.URL(url).readText()

/** The caller's latest payment. */
fun lastPayment() = Store.list("payments") { it.s("studentId") == STUDENT_ID }.last()

/** Buy or renew a plan. */
class PlansTest : AppTest() {

    private fun root(a: Activity) = a.window.decorView

    @Test fun buyingAPlanChargesTheShownPriceAndLeavesItUnpaid() {
        // A student without an advisor gets the purchase form.
        Store.update("users", STUDENT_ID, obj("advisorId" to null))
        val a = fromMe("طرح‌ها", PlansActivity::class.java)
        waitFor("plans") { shows(a, "طرح طلایی") }
        click(root(a), "طرح طلایی")
        click(root(a), "۳ ماه")
        touch(a, "+")                // two weekly plans a month
        click(root(a), "پرداخت و شروع")
        val url = gatewayOpened(a)
        assertTrue(url.toString().startsWith("${Server.url}/pay/"))

        // (1 200 000·3 + 250 000·1·3)·0.9: the app's price and the server's are the same.
        val p = lastPayment()
        assertEquals(3_915_000L, p.s("amount")!!.toLong())
        assertTrue(shows(a, "مبلغ قابل‌پرداخت: ${toman(3_915_000L)}"))
        assertEquals("pending", p.s("status"))
        assertEquals("subscribe", p.s("type")); assertEquals("2", p.s("plansPerMonth"))

        // The stand-in gateway takes no money: the plan stays unpaid.
        assertTrue("unpaid" in fetch(url.toString()))
        assertEquals("pending", lastPayment().s("status"))
        assertFalse(Store.list("payments").any { it.s("studentId") == STUDENT_ID && it.s("status") == "paid" })
    }

    @Test fun aLiveDiscountCodeLowersThePaymentAndAnExpiredOneIsRefused() {
        Store.update("users", STUDENT_ID, obj("advisorId" to null))
        val a = fromMe("طرح‌ها", PlansActivity::class.java)
        waitFor("plans") { shows(a, "طرح نقره‌ای") }
        click(root(a), "طرح نقره‌ای")
        field(a, "کد تخفیف").setText("OLD50")
        click(root(a), "اعمال")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast()?.contains("مهلت") == true }
        assertTrue(shows(a, "مبلغ قابل‌پرداخت: ${toman(700_000L)}"))

        field(a, "کد تخفیف").setText("welcome20")
        click(root(a), "اعمال")
        waitFor("discount") { shows(a, "مبلغ قابل‌پرداخت: ${toman(560_000L)}") }
        click(root(a), "پرداخت و شروع")
        gatewayOpened(a)
        assertEquals(560_000L, lastPayment().s("amount")!!.toLong())
        assertEquals("welcome20", lastPayment().s("discountCode"))
    }

    @Test fun renewalIsOfferedInThePlansLastDaysAndChargesItsOwnChoices() {
        // A plan paid earlier (set up here only) that ends in 3 days.
        Store.insert("payments", obj("studentId" to STUDENT_ID, "type" to "subscribe", "status" to "paid", "planName" to "طرح طلایی",
            "months" to 1, "plansPerMonth" to 1, "callsPerMonth" to 4, "amount" to 1_360_000,
            "paidAt" to Instant.now().minus(27, ChronoUnit.DAYS).toString(), "endDate" to Instant.now().plus(3, ChronoUnit.DAYS).toString()))
        val a = fromMe("طرح‌ها", PlansActivity::class.java)
        waitFor("renew card") { shows(a, "تمدیدِ طرح") }
        assertTrue(shows(a, "طرحِ فعلیِ تو: طرح طلایی"))
        click(root(a), "تمدیدِ طرح")
        gatewayOpened(a)
        val p = lastPayment()
        assertEquals("renew", p.s("type"))
        assertEquals(1_360_000L, p.s("amount")!!.toLong())   // 1 200 000 + 80 000·(4−2)
        assertEquals("pending", p.s("status"))
    }
}
