/*
 * Signs in as admin, opens the chat monitor, waits for a chat listing both participants, then
 * opens it and waits for a seeded message.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.AppTest
import org.junit.Test

/** The student ⇄ advisor chats, read-only. */
class AdminChatMonitorTest : AppTest() {

    @Test fun aChatIsFoundAndRead() {
        val home = adminHome()
        click(home.window.decorView, "مانیتورِ گفتگوها")
        val a = follow(home, AdminChatMonitorActivity::class.java)
        waitFor("chats") { shows(a, "سارا محمدی") && shows(a, "علی رضایی") }
        click(a.window.decorView, "سارا محمدی")
        waitFor("messages") { shows(a, "سلام سارا، برنامهٔ این هفته‌ات آماده است.") }
    }
}
