package ir.melmeno.app.ui.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import ir.melmeno.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ir.melmeno.app.ui.plans.PlansActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.obj
import java.time.Instant
import java.time.temporal.ChronoUnit
import stubserver.Store
import stubserver.s

const val STUDENT_ID = "650000000000000000000001"

/** Logs in as the seeded student from the launcher and waits for Home to show the server's data. */
fun AppTest.studentHome(): MainActivity {
    HomeFragment.clearCache()
    val main = follow(login("student"), MainActivity::class.java)
    waitFor("home") { shows(main, "نکته‌ی امروز") }
    return main
}

/** Opens Home's tile [label] and starts the screen it asked for. */
fun <T : Activity> AppTest.openTile(label: String, cls: Class<T>): T {
    val main = studentHome()
    click(main.window.decorView, label)
    return follow(main, cls)
}

/** The first view under [v] whose content description is [desc]. */
fun viewByDesc(v: View, desc: String): View? = when {
    v.contentDescription?.toString() == desc -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { viewByDesc(v.getChildAt(it), desc) }
    else -> null
}

/** The student's Home dashboard. */
class HomeTest : AppTest() {

    @Test fun homeShowsTheStudentsDayAndSavesTheDailyTip() {
        val main = studentHome()
        assertTrue(listOf("صبح بخیر", "ظهر بخیر", "عصر بخیر", "شب بخیر").any { shows(main, it) })
        assertTrue(shows(main, "سارا محمدی") && shows(main, "مشاور: علی رضایی"))
        // Stories: only the active ones inside their window.
        assertTrue(shows(main, "شروع سال تحصیلی") && shows(main, "آزمون هفته"))
        assertFalse(shows(main, "استوری قدیمی") || shows(main, "استوری غیرفعال"))
        // Today's plan: today's day of the student's latest schedule (two parts, none done).
        assertTrue(shows(main, "۰ از ۲ بخشِ برنامه انجام شد") && shows(main, "بعدی: زیست‌شناسی"))
        assertTrue(shows(main, "علی رضایی باهات تماس گرفته؟"))
        listOf("پاسخ‌برگ", "آزمون آنلاین", "امتحان نهایی", "کارهای امروز", "نتایج من", "درصدگیر", "تخمین رتبه", "نکات من")
            .forEach { assertTrue(it, shows(main, it)) }
        assertTrue(shows(main, "قبل از خواب ده دقیقه درس‌های امروز را مرور کن."))

        val save = viewByDesc(main.window.decorView, "ذخیره‌ی نکته")!!
        save.performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "نکته ذخیره شد" }
        val saved = Store.list("savedTips") { it.s("userId") == STUDENT_ID }
        assertEquals(listOf("6500000000000000000b0001"), saved.map { it.s("tipId") })
        // Saving it again is refused with the server's own words, and stores nothing more.
        save.performClick()
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == "این نکته قبلاً ذخیره شده است" }
        assertEquals(1, Store.list("savedTips").size)
    }

    @Test fun answeringTheAdvisorCallAlertStoresItAndTheAlertGoes() {
        val main = studentHome()
        click(main.window.decorView, "آره، تماس گرفت")
        waitFor("stored") { Store.get("firstContacts", "6500000000000000000d0001")?.s("status") == "confirmed" }
        waitFor("alert gone") { !shows(main, "باهات تماس گرفته؟") }
    }

    @Test fun aPlanEndingWithinFiveDaysAsksForRenewal() {
        // Test-only data: the first contact already answered, and a one-month plan paid 27 days ago.
        Store.update("firstContacts", "6500000000000000000d0001", obj("status" to "confirmed"))
        Store.insert("payments", obj("studentId" to STUDENT_ID, "status" to "paid", "planName" to "طلایی", "months" to 1,
            "paidAt" to Instant.now().minus(27, ChronoUnit.DAYS).toString()))
        val main = studentHome()
        assertTrue(shows(main, "طرحِ طلایی ۳ روز دیگه تموم می‌شه"))
        click(main.window.decorView, "تمدید")
        assertEquals(PlansActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
