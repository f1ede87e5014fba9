/*
 * Edits the two slogan lines of the login hero from the admin screen, then checks the stored hero
 * record and the login screen. The electrons array is counted before the edit and after the save,
 * so saving the slogans must leave its size as it was.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.AppTest
import ir.melmeno.app.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.Store
import stubserver.s

/** The hero slogans are saved and the login screen shows them. */
class HeroTest : AppTest() {

    @Test fun slogansAreSavedAndShownOnLogin() {
        val electrons = Store.single("hero").getAsJsonArray("electrons").size()
        val home = adminHome()
        click(home.window.decorView, "هیروی صفحه‌ی اصلی")
        val a = follow(home, HeroAdminActivity::class.java)
        // Waits until the editor has loaded the seeded first line before overwriting it.
        waitFor("hero") { editByHint(a.window.decorView, "خطِ اولِ شعار").text.toString() == "مسیر کنکور را با برنامه برو" }
        editByHint(a.window.decorView, "خطِ اولِ شعار").setText("کنکور را با نقشه برو")
        editByHint(a.window.decorView, "خطِ دومِ شعار").setText("هر هفته یک پله بالاتر")
        click(a.window.decorView, "💾 ذخیره و انتشار")
        waitFor("saved") { Store.single("hero").s("titleLine1") == "کنکور را با نقشه برو" }
        val hero = Store.single("hero")
        assertEquals("هر هفته یک پله بالاتر", hero.s("titleLine2"))
        assertEquals(electrons, hero.getAsJsonArray("electrons").size())

        // Clearing the token makes launch open the login screen, which reads the saved slogans.
        TokenStore(a).clear()
        val login = launch()
        waitFor("slogans") { shows(login, "کنکور را با نقشه برو") && shows(login, "هر هفته یک پله بالاتر") }
    }
}
