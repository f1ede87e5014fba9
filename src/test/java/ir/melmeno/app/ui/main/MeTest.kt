/*
 * Checks the Me tab's rows, the theme choice and logout. meTab signs in, switches to the profile
 * tab, and waits for a row it shows. Each row check reads the intent the tap started.
 * nextStartedActivity removes that intent, so the next row sees only its own.
 */
package ir.melmeno.app.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ScrollView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.base.FragmentHostActivity
import ir.melmeno.app.ui.base.ThemePrefs
import ir.melmeno.app.ui.content.NewsActivity
import ir.melmeno.app.ui.login.LoginActivity
import ir.melmeno.app.ui.misc.JobsActivity
import ir.melmeno.app.ui.misc.SupportChatActivity
import ir.melmeno.app.ui.plans.InstantConsultActivity
import ir.melmeno.app.ui.plans.PlansActivity
import ir.melmeno.app.ui.plans.all
import ir.melmeno.app.ui.student.AdvisorsActivity
import ir.melmeno.app.ui.student.MajorsActivity
import ir.melmeno.app.ui.student.SurveyActivity
import ir.melmeno.app.ui.student.TestimonialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The Me tab. */
class MeTest : AppTest() {

    /**
     * Waiting for this text confirms the Me tab is drawn before any row is tapped.
     */
    private fun meTab(): MainActivity {
        val main = studentHome()
        main.requireViewById<android.view.View>(R.id.navProfile).performClick()
        waitFor("me") { shows(main, "طرحِ فعالی نداری") }
        return main
    }

    @Test fun meRowsOpenTheirScreens() {
        val main = meTab()
        // Pairs each row label with the activity class its tap should start.
        val rows = listOf(
            "مشاوران" to AdvisorsActivity::class.java, "مشاوره‌ی فوری" to InstantConsultActivity::class.java,
            "دیدنِ طرح‌ها" to PlansActivity::class.java, "نظرسنجی" to SurveyActivity::class.java,
            "اخبار" to NewsActivity::class.java, "بلاگ" to NewsActivity::class.java, "رشته‌ها" to MajorsActivity::class.java,
            "ثبتِ نظر" to TestimonialActivity::class.java, "فرصتِ شغلی" to JobsActivity::class.java,
            "اطلاعاتِ حساب و رمز عبور" to FragmentHostActivity::class.java, "پشتیبانی" to SupportChatActivity::class.java,
        )
        for ((label, cls) in rows) {
            click(main.window.decorView, label)
            val i = shadowOf(main).nextStartedActivity
            assertEquals(label, cls.name, i.component?.className)
            // News and blog both open NewsActivity, and only the "kind" extra tells them apart.
            if (label == "بلاگ") assertEquals("blog", i.getStringExtra("kind"))
            // FragmentHostActivity receives the fragment to host as a class name in the "fragment"
            // extra.
            if (cls == FragmentHostActivity::class.java) assertEquals(ProfileFragment::class.java.name, i.getStringExtra("fragment"))
        }
        click(main.window.decorView, "سایتِ کوانتوم")
        // The site row starts a view intent rather than one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
    }

    @Test fun themeChoiceIsStoredAndTheScreenRecreated() {
        val main = meTab()
        click(main.window.decorView, "ظاهرِ اپ")
        // Picks the third option in the dialog, which ThemePrefs stores as index 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals(2, ThemePrefs.get(main))
        // The theme change recreates the activity, so the old instance is destroyed.
        waitFor("recreated") { main.isDestroyed }
    }

    /** On a phone, the last row scrolls above the floating tab bar and takes the touch there. */
    @Config(qualifiers = "w360dp-h733dp-xxhdpi")
    @Test fun logoutClearsTheTokenAndReturnsToLogin() {
        val main = meTab()
        // Scrolls the tab's single ScrollView to the bottom of its content, so the logout row sits
        // above the tab bar. touch then delivers a real touch there.
        all<ScrollView>(main.supportFragmentManager.findFragmentByTag("tab4")!!.requireView()).single().let { it.scrollTo(0, it.getChildAt(0).height) }
        touch(main, "خروج از حساب")
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("login") { shadowOf(main).peekNextStartedActivity() != null }
        val i = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, i.component?.className)
        // CLEAR_TASK makes the login screen start a fresh task.
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(TokenStore(main).token.isNullOrBlank())
        assertTrue(main.isFinishing)
    }
}
