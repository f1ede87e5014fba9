/*
 * Sends one broadcast per channel from the broadcast screen and checks what the stub server
 * recorded. A socket.io client signed in as NIMA_ID listens for "notification", so a push
 * delivered over the socket can be seen, and the finally block disconnects it. send presses send
 * and confirms the dialog. result and history read the outcome text and the history list, and the
 * waits poll them after each send.
 */
package ir.melmeno.app.ui.admin

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import io.socket.client.IO
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.fa
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Realtime
import stubserver.Server
import stubserver.Sms
import stubserver.Store
import stubserver.Tokens
import stubserver.s
import java.util.concurrent.atomic.AtomicReference

/** A broadcast over SMS, push and Telegram. */
class AdminBroadcastTest : AppTest() {

    private fun send(a: AdminBroadcastActivity) {
        a.v<View>(R.id.sendButton).performClick()
        positive()
    }

    /**
     * Gives "" while the result is hidden, so isNotEmpty() means a result is being shown.
     */
    private fun result(a: AdminBroadcastActivity) = a.v<TextView>(R.id.resultText).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    private fun history(a: AdminBroadcastActivity) = texts(a.v(R.id.historyContainer))

    @Test fun aFilteredBroadcastGoesOutOnEachChannelAndIsInEachHistory() {
        // Nima is online: the push also reaches him over the socket.
        val got = AtomicReference<JSONObject>()
        val socket = IO.socket(Server.url, IO.Options.builder().setAuth(mapOf("token" to Tokens.issue(NIMA_ID))).build())
        // The callback runs on the socket's thread, and the AtomicReference keeps only the latest
        // notification.
        socket.on("notification") { args -> got.set(args[0] as JSONObject) }
        socket.connect()
        try {
            val a = openTile(adminHome(), "ارسال پیام همگانی", AdminBroadcastActivity::class.java)
            val count = a.v<TextView>(R.id.recipientCountText)
            // The count text uses Persian digits, so it is built with fa().
            waitFor("count") { count.text.toString() == "${fa(4)} نفر با این فیلتر مطابقت دارن" }  // 3 students + 1 advisor
            a.v<Spinner>(R.id.fieldFilterSpinner).setSelection(1)  // ریاضی
            waitFor("filtered") { count.text.toString() == "${fa(1)} نفر با این فیلتر مطابقت دارن" }

            a.v<EditText>(R.id.smsFreeText).setText("کلاسِ رفع اشکالِ ریاضی فردا")
            send(a)
            waitFor("sms") { result(a).isNotEmpty() && history(a).contains("نیما کاظمی") }
            assertEquals("کلاسِ رفع اشکالِ ریاضی فردا", Sms.lastText["09120000011"])
            // A number outside the filter gets no SMS, and exactly one SMS history record exists,
            // for NIMA_ID.
            assertTrue(Sms.lastText["09120000001"] == null)
            assertEquals(NIMA_ID, Store.list("smsHistory").single().s("relatedUserId"))

            // The push is sent only after the server sees NIMA_ID online, so it can also arrive
            // over the socket.
            waitFor("online") { Realtime.isOnline(NIMA_ID) }
            a.v<View>(R.id.channelPush).performClick()
            a.v<EditText>(R.id.notifTitleInput).setText("آزمون")
            a.v<EditText>(R.id.notifBodyInput).setText("آزمونِ جمعه")
            send(a)
            waitFor("push") { result(a).isNotEmpty() && history(a).contains("آزمون — آزمونِ جمعه") && got.get() != null }
            assertEquals("آزمونِ جمعه", got.get().getString("body"))
            assertEquals(NIMA_ID, Store.list("pushHistory").single().s("recipientId"))

            a.v<View>(R.id.channelTelegram).performClick()
            a.v<EditText>(R.id.telegramText).setText("جزوه در کانال")
            send(a)
            // The result must mention one recipient before the history is checked.
            waitFor("telegram") { result(a).contains(fa(1)) && history(a).contains("جزوه در کانال") }
            assertEquals("5550011", Store.list("telegramHistory").single().s("chatId"))
        } finally {
            // Runs even when an assertion fails, so the socket does not outlive the test.
            socket.disconnect()
        }
    }
}
