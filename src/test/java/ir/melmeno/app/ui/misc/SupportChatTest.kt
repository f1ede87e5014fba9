package ir.melmeno.app.ui.misc

import android.content.Context
import android.os.Looper
import ir.melmeno.app.AppTest
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.ui.plans.field
import ir.melmeno.app.ui.plans.fromMe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.obj
import stubserver.s
import java.time.Duration

/** A support chat from the Me tab: start, write, and see the support's reply on the next poll. */
class SupportChatTest : AppTest() {

    private fun prefs(c: Context) = c.getSharedPreferences("quantum_ui", Context.MODE_PRIVATE)

    @Test fun aStartedChatCarriesMessagesBothWays() {
        val a = fromMe("پشتیبانی", SupportChatActivity::class.java)
        waitFor("start form") { field(a, "نام و نام‌خانوادگی").text.toString() == "سارا محمدی" }
        click(a.window.decorView, "🛠 مشکل فنی")
        click(a.window.decorView, "شروع گفتگو")
        waitFor("thread") { shows(a, "اولین پیامت رو بنویس") }
        val chat = Store.get("supportChats", prefs(a).getString("support_session", null)!!)!!
        assertEquals("technical", chat.s("category")); assertEquals("09120000001", chat.s("phone"))

        field(a, "پیامت رو بنویس").setText("برنامه باز نمی‌شود")
        click(a.window.decorView, "ارسال")
        waitFor("my message") { shows(a, "برنامه باز نمی‌شود") }
        assertEquals("1", Store.get("supportChats", chat.s("_id")!!)!!.s("unreadByAdmin"))

        // The support answers (the admin's side, here written straight to the store); the next poll shows it.
        val msgs = Store.get("supportChats", chat.s("_id")!!)!!.getAsJsonArray("messages").deepCopy()
        msgs.add(obj("sender" to "admin", "text" to "سلام، بررسی می‌کنیم", "createdAt" to "2025-01-01T00:00:00Z"))
        Store.update("supportChats", chat.s("_id")!!, obj("messages" to msgs))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("reply") { shows(a, "سلام، بررسی می‌کنیم") }
        // The support closes the chat with no message of its own; the next poll still shows it closed.
        Store.update("supportChats", chat.s("_id")!!, obj("status" to "closed"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("closed") { shows(a, "شروعِ گفتگوی جدید") }

        // Sara signs out; Nima signs in on the same phone and gets the start form, not her thread.
        TokenStore(a).clear()
        val b = fromMe("پشتیبانی", SupportChatActivity::class.java, who = "09120000011")
        waitFor("start form") { shows(b, "شروع گفتگو") }
        assertEquals("نیما کاظمی", field(b, "نام و نام‌خانوادگی").text.toString())
        assertFalse(shows(b, "برنامه باز نمی‌شود"))
    }

    @Test fun aLostSessionFallsBackToTheStartForm() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        prefs(ctx).edit().putString("support_session", "65c0000000000000000000ff").commit()
        val a = fromMe("پشتیبانی", SupportChatActivity::class.java)
        waitFor("start form") { shows(a, "شروع گفتگو") }
        assertNull(prefs(a).getString("support_session", null))
    }
}
