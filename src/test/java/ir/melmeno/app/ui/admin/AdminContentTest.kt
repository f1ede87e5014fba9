/*
 * Holds shared helpers and one test for the content hub. started returns the one intent an action
 * starts, after dropping intents queued before it. editByHint and textOf walk the view tree
 * depth-first, and cardOf climbs from a text to its nearest clickable ancestor. The test checks
 * which tiles open their own screens, which open CrudListActivity with a "spec" extra, that the
 * banners list loads server data, and that the news tile only shows a toast.
 */
package ir.melmeno.app.ui.admin

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.admin.crud.CrudListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens the dashboard's content tile (the content hub). */
fun AppTest.contentHub(home: AdminMainActivity = adminHome()): AdminContentActivity =
    openTile(home, home.getString(R.string.admin_tile_content), AdminContentActivity::class.java)

/** The intent [a] started last, after dropping the ones queued before [act] ran. */
fun started(a: Activity, act: () -> Unit): Intent {
    // Drains older intents; without this, an intent started before act could be returned instead.
    while (shadowOf(a).nextStartedActivity != null) Unit
    act()
    // Only the first intent started during act is returned, and nothing started is a failure.
    return shadowOf(a).nextStartedActivity ?: throw AssertionError("nothing was started")
}

/** The EditText under [root] whose hint is exactly [hint]. */
fun editByHint(root: View, hint: String): EditText {
    // Pre-order search, so the first match in child order wins. An EditText is not a ViewGroup, so
    // the search never descends into one.
    fun find(v: View): EditText? = when {
        v is EditText && v.hint?.toString() == hint -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    return find(root) ?: throw AssertionError("no input with hint $hint")
}

/** The TextView under [root] showing exactly [text]. */
fun textOf(root: View, text: String): TextView {
    // Matches the whole text exactly, so a prefix does not match. An EditText is a TextView too,
    // so an input showing the text can match.
    fun find(v: View): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    return find(root) ?: throw AssertionError("no view with text $text")
}

/** The clickable card (or row) around the text [text] under [root]. */
fun cardOf(root: View, text: String): View {
    var v: View? = textOf(root, text)
    // The matched TextView is returned itself when it is clickable. Otherwise parents are tried up
    // to the root, and running out of parents leaves v null and fails.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    return v ?: throw AssertionError("no card around $text")
}

/** The content hub's tiles open their screens. */
class AdminContentTest : AppTest() {

    @Test fun eachTileOpensItsScreenAndTheOthersSaySoon() {
        val hub = contentHub()
        val root = hub.window.decorView
        assertEquals(AdminQuotesActivity::class.java.name,
            started(hub) { click(root, hub.getString(R.string.content_tile_quotes)) }.component!!.className)
        assertEquals(AdminDailyTipActivity::class.java.name,
            started(hub) { click(root, hub.getString(R.string.content_tile_daily_tip)) }.component!!.className)
        // Pairs each tile label with the spec key its list screen must get. The last label is a
        // literal, not a resource.
        val lists = listOf(R.string.content_tile_banners to "banners", R.string.content_tile_slider to "slider",
            R.string.content_tile_story to "stories", R.string.content_tile_faq to "faq",
            R.string.content_tile_public_faq to "public_faq").map { (res, key) -> hub.getString(res) to key } + ("انواعِ محتوا" to "content_types")
        var banners: Intent? = null
        for ((label, key) in lists) {
            // Each tile click is wrapped in started, so the intent checked belongs to that tile
            // alone.
            val i = started(hub) { click(root, label) }
            assertEquals(CrudListActivity::class.java.name, i.component!!.className)
            assertEquals(key, i.getStringExtra("spec"))
            if (key == "banners") banners = i
        }
        // The banners' list shows what the server holds.
        val list = Robolectric.buildActivity(CrudListActivity::class.java, banners).setup().get()
        // The list screen was built from the captured banners intent, since Robolectric does not
        // launch started activities.
        waitFor("banners") { shows(list, "ثبت‌نام طرح تابستان") && shows(list, "جشنواره نوروزی") }

        click(root, hub.getString(R.string.content_tile_news))
        assertEquals(hub.getString(R.string.coming_soon_body), ShadowToast.getTextOfLatestToast())
        // The news tile must start nothing.
        assertEquals(null, shadowOf(hub).nextStartedActivity)
    }
}
