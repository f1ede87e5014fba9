/*
 * Exercises the admin support inbox: the chat list is filtered by a category spinner, then one
 * chat is opened, answered and closed. names collects every text in the chat list, badges included
 * as well as student names, so the checks use containment. The reply is also fetched over HTTP
 * from the visitor's endpoint on the stub server. This shows that both sides read the same stored
 * chat.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Server
import stubserver.Store
import stubserver.s
import java.net.URL

/** The support inbox and one chat. */
class AdminSupportTest : AppTest() {
    private val chatId = "65a000000000000000000301"

    private fun names(a: AdminSupportListActivity) = texts(a.v<LinearLayout>(R.id.chatsContainer))

    @Test fun theInboxIsFilteredAndAChatAnsweredAndClosed() {
        val a = openTile(adminHome(), "پشتیبانی", AdminSupportListActivity::class.java)
        waitFor("all") { names(a).containsAll(listOf("مهدی صالحی", "زهرا امینی")) }
        // Each selection reloads the list asynchronously. So the waits check that one name is
        // present and the other absent, not just that the list changed.
        a.v<Spinner>(R.id.categoryFilterSpinner).setSelection(3)  // technical
        waitFor("technical") { "مهدی صالحی" !in names(a) && "زهرا امینی" in names(a) }
        a.v<Spinner>(R.id.categoryFilterSpinner).setSelection(1)  // purchase
        waitFor("purchase") { names(a).contains("مهدی صالحی") && "زهرا امینی" !in names(a) }
        // The unread badge is a text inside the chat card, so it shows up among the list's texts.
        assertTrue(names(a).contains(a.getString(R.string.support_unread_badge)))

        click(a.v(R.id.chatsContainer), "مهدی صالحی")
        val d = follow(a, AdminSupportChatDetailActivity::class.java)
        waitFor("chat") { shows(d, "پرداختم انجام شد ولی طرح فعال نشد") }
        // Opening the chat resets the admin's unread counter in the store to 0.
        assertEquals("0", Store.get("supportChats", chatId)!!.s("unreadByAdmin"))

        d.v<EditText>(R.id.messageInput).setText("بررسی کردیم؛ طرحتان فعال شد")
        d.v<View>(R.id.sendButton).performClick()
        waitFor("reply") { shows(d, "بررسی کردیم؛ طرحتان فعال شد") }
        // The visitor's side reads the same chat.
        val visitor = URL("${Server.url}/api/support-chat/mine/$chatId").readText()
        assertTrue(visitor.contains("بررسی کردیم؛ طرحتان فعال شد") && visitor.contains("\"admin\""))

        d.v<View>(R.id.toggleStatusButton).performClick()
        // Once the chat is closed, the same button offers to reopen it.
        waitFor("closed") { d.v<TextView>(R.id.toggleStatusButton).text.toString() == d.getString(R.string.support_reopen_chat) }
        assertEquals("closed", Store.get("supportChats", chatId)!!.s("status"))
    }
}
