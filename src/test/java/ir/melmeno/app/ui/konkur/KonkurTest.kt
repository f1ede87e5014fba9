/*
 * Opens the konkur screen from Home's tile and checks the student's field: its finals and konkur
 * years, a subject's list with a download, then a switch to another field, which is saved in the
 * app's preferences.
 */
package ir.melmeno.app.ui.konkur

import android.content.Context
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.main.openTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Konkur and final-exam files by field, from Home's tile. */
class KonkurTest : AppTest() {

    @Test fun filesOfTheFieldBySubjectAndYearThenAnotherField() {
        // openTile signs in as the seeded student, taps the tile on Home and returns the screen it
        // started.
        val a = openTile("امتحان نهایی", KonkurActivity::class.java)
        waitFor("files") { shows(a, "۲ نوبت") }
        // The student's field: two biology finals (one active file of chemistry is hidden), one konkur year.
        assertTrue(shows(a, "دی ۱۴۰۲ تا خرداد ۱۴۰۳") && shows(a, "🎓 ۱۴۰۳"))
        assertFalse(shows(a, "شیمی"))

        // Tapping a subject lists its exam sessions.
        click(a.window.decorView, "زیست‌شناسی")
        assertTrue(shows(a, "خرداد ۱۴۰۳") && shows(a, "دی ۱۴۰۲"))
        click(a.window.decorView, "⬇ دانلود")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("⬇ دانلود شروع شد"))

        // Back leaves the subject's list for the field view inside the same activity.
        @Suppress("DEPRECATION") a.onBackPressed()
        click(a.window.decorView, "📐 ریاضی")
        waitFor("math files") { shows(a, "کنکور ریاضی") }
        assertFalse(shows(a, "زیست‌شناسی"))
        assertTrue(shows(a, "سوالاتِ امتحاناتِ نهاییِ رشته‌ی ریاضی"))
        // The chosen field is kept under "konkur_field" in the "quantum_ui" preferences.
        assertEquals("ریاضی", a.getSharedPreferences("quantum_ui", Context.MODE_PRIVATE).getString("konkur_field", null))
    }
}
