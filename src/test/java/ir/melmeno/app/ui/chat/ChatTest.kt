/*
 * Tests chat and notifications with both sides present: the app under test is one user, and asUser
 * sends the other user's requests straight to the stub server over HTTP. PickedFiles supplies the
 * URIs and bytes that the attach flow receives as if from a system picker, and
 * HearingMediaRecorder leaves audio in the recorder's output file so a voice message can be sent.
 * Each test checks the Store's chat messages, the ✓ and ✓✓ marks on screen, or the notifications
 * that were posted. The push test asks for and grants the notification permission first, then
 * waits for the socket before sending, so messages arrive over the socket.
 */
package ir.melmeno.app.ui.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.media.MediaRecorder
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.push.QuantumFirebaseMessagingService
import ir.melmeno.app.ui.advisor.AdvisorChatDetailActivity
import ir.melmeno.app.ui.advisor.AdvisorChatListActivity
import ir.melmeno.app.ui.advisor.AdvisorMainActivity
import ir.melmeno.app.ui.main.MainActivity
import ir.melmeno.app.ui.widget.Notifier
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaRecorder
import stubserver.Server
import stubserver.Store
import stubserver.Tokens
import stubserver.Users
import stubserver.obj
import stubserver.parseJson
import stubserver.s
import java.io.ByteArrayInputStream
import java.io.File

/**
 * Seeded ids: STUDENT and ADVISOR are the two users, and CHAT is the chat both of them use in
 * these tests.
 */
const val STUDENT = "650000000000000000000001"
const val ADVISOR = "650000000000000000000002"
const val CHAT = "6600000000000000000c0001"

/** What another user's app sends: [method] [path] with that user's token → (status, JSON answer, or the text when not JSON). */
fun asUser(userId: String, method: String, path: String, body: JsonObject? = null): Pair<Int, JsonElement> {
    val req = Request.Builder().url("${Server.url}/$path").header("Authorization", "Bearer ${Tokens.issue(userId)}")
        .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
    // use closes the response once the body has been read.
    OkHttpClient().newCall(req).execute().use { r ->
        val text = r.body!!.string()
        return r.code to (if (r.header("Content-Type").orEmpty().startsWith("application/json")) parseJson(text)!! else JsonPrimitive(text))
    }
}

/**
 * Throws if the chat is not in the Store.
 */
fun chatMessages(id: String = CHAT) = Store.get("chats", id)!!.getAsJsonArray("messages").map { it.asJsonObject }

/** The notifications the app has posted. */
fun notifications(): List<Notification> =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

/** Files a picker would hand back: content://ir.melmeno.test.files/<name>, typed by extension. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = if (uri.path!!.endsWith(".pdf")) "application/pdf" else "image/png"
    /**
     * Always one row. The size column holds PDF.size even for the PNG.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(uri.lastPathSegment, PDF.size)) }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /**
         * A minimal PDF: the header, one empty object, a trailer and the end marker.
         */
        val PDF = "%PDF-1.4\n1 0 obj << >> endobj\ntrailer << >>\n%%EOF\n".toByteArray()
        /**
         * A real 4×4 RGB PNG encoded with ImageIO, so image decoding gets valid bytes.
         */
        val PNG: ByteArray = java.io.ByteArrayOutputStream().also {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()

        /**
         * Registers the provider under the test authority, then tells the shadow resolver to give
         * these bytes when the URI is opened.
         */
        fun uri(name: String, bytes: ByteArray): Uri {
            Robolectric.setupContentProvider(PickedFiles::class.java, "ir.melmeno.test.files")
            val u = Uri.parse("content://ir.melmeno.test.files/$name")
            shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(u) { ByteArrayInputStream(bytes) }
            return u
        }
    }
}

/** A microphone that hears something: the recorder leaves audio in its output file. */
@Implements(MediaRecorder::class)
class HearingMediaRecorder : ShadowMediaRecorder() {
    /**
     * After the real stop, writes 256 bytes (0..255, where 128..255 wrap to negative bytes) to the
     * output path, so the recording is not empty.
     */
    @Implementation override fun stop() {
        super.stop()
        File(outputPath).writeBytes(ByteArray(256) { it.toByte() })
    }
}

/** The student's chat tab, the advisor's chat list and chat, chat notifications and the push token. */
class ChatTest : AppTest() {

    private fun grant(vararg p: String) = shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(*p)

    /** Picks [uri] from the attach menu's item [item], as the system picker would answer. */
    private fun attach(a: Activity, item: Int, uri: Uri) {
        a.requireViewById<View>(R.id.attachButton).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        val asked = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * "✓" marks a sent message and "✓✓" marks one the other side has seen.
     */
    private fun ticks(a: Activity) = texts(a.window.decorView).filter { it == "✓" || it == "✓✓" }

    /**
     * The student sends text, image, file and voice, then the advisor's requests mark them seen
     * and send a reply.
     */
    @Config(shadows = [HearingMediaRecorder::class])
    @Test fun studentSendsTextImageFileAndVoiceWhichTheAdvisorReadsAndAnswers() {
        // Recording needs the microphone permission granted up front.
        grant(Manifest.permission.RECORD_AUDIO)
        val main = follow(login("student"), MainActivity::class.java)
        main.requireViewById<View>(R.id.navChat).performClick()
        waitFor("chat") { shows(main, "برنامهٔ این هفته‌ات آماده است") }
        // Opening the chat reports the advisor's message as seen.
        waitFor("seen") { chatMessages()[0].s("readAt") != null }

        main.requireViewById<EditText>(R.id.messageInput).setText("سلام، ممنون")
        touch(main, "ارسال")  // above the tab bar
        waitFor("text") { shows(main, "سلام، ممنون") }
        attach(main, 0, PickedFiles.uri("photo.png", PickedFiles.PNG))
        // Two marks mean the text and the image are both shown as sent.
        waitFor("image") { ticks(main).size == 2 }
        attach(main, 1, PickedFiles.uri("plan.pdf", PickedFiles.PDF))
        waitFor("file") { shows(main, "plan.pdf") }
        main.requireViewById<View>(R.id.micButton).performClick()
        // Real time has to pass between the two presses, so the recording lasts more than a
        // second.
        Thread.sleep(1100)
        main.requireViewById<View>(R.id.micButton).performClick()
        waitFor("voice") { shows(main, "پیام صوتی") }

        val mine = chatMessages().filter { it.s("sender") == STUDENT }
        assertEquals(listOf("text", "image", "file", "voice"), mine.map { it.s("type") })
        assertEquals("plan.pdf", mine[2].s("fileName"))
        // Voice is stored inline as an mp4 data URI in base64.
        assertTrue(mine[3].s("audioData")!!.startsWith("data:audio/mp4;base64,"))
        // Before the advisor opens the chat, all four messages show a single mark.
        assertEquals(listOf("✓", "✓", "✓", "✓"), ticks(main))

        // The advisor's app opens the chat and answers.
        assertEquals(200, asUser(ADVISOR, "POST", "api/chat/seen", obj("chatId" to CHAT)).first)
        waitFor("read ticks") { ticks(main) == listOf("✓✓", "✓✓", "✓✓", "✓✓") }
        assertEquals(200, asUser(ADVISOR, "POST", "api/chat/send", obj("chatId" to CHAT, "content" to "عالیه، ادامه بده")).first)
        waitFor("reply") { shows(main, "عالیه، ادامه بده") }
        // The student's chat is open when the reply arrives, so the reply also gets a readAt.
        waitFor("reply seen") { chatMessages().last().s("readAt") != null }
    }

    @Test fun advisorOpensAStudentFromTheChatListAndReplies() {
        // Sent before the advisor logs in, so the chat list shows an unread count of one and this
        // message.
        asUser(STUDENT, "POST", "api/chat/send", obj("chatId" to CHAT, "content" to "یک سؤال دارم"))
        val home = follow(login("advisor"), AdvisorMainActivity::class.java)
        waitFor("tiles") { shows(home, home.getString(R.string.advisor_tile_chats)) }
        click(home.window.decorView, home.getString(R.string.advisor_tile_chats))
        val list = follow(home, AdvisorChatListActivity::class.java)
        waitFor("contacts") { shows(list, "سارا محمدی") }
        assertTrue(texts(list.window.decorView).containsAll(listOf("۱", "یک سؤال دارم")))
        click(list.window.decorView, "سارا محمدی")
        val chat = follow(list, AdvisorChatDetailActivity::class.java)
        waitFor("thread") { shows(chat, "برنامهٔ این هفته‌ات آماده است") && shows(chat, "یک سؤال دارم") }
        // The test expects the header to read offline.
        assertEquals("آفلاین", chat.requireViewById<TextView>(R.id.chatStatusText).text.toString())
        // Opening the chat reports the student's message as seen.
        waitFor("seen") { chatMessages()[1].s("readAt") != null }

        chat.requireViewById<EditText>(R.id.messageInput).setText("فردا تماس می‌گیرم")
        chat.requireViewById<View>(R.id.sendButton).performClick()
        // Three messages: the seeded advisor message, the student's question and the reply.
        waitFor("sent") { chatMessages().size == 3 }
        assertEquals(ADVISOR, chatMessages()[2].s("sender"))
        assertEquals("فردا تماس می‌گیرم", chatMessages()[2].s("content"))
        waitFor("bubble") { shows(chat, "فردا تماس می‌گیرم") }
    }

    @Test fun pushTokenIsSentAndMessagesNotifyExceptForTheOpenChat() {
        // The permission is denied first, so the home screen asks for it and the request can be
        // checked.
        shadowOf(RuntimeEnvironment.getApplication() as Application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = follow(login("student"), MainActivity::class.java)
        // The home screen asks for the notification permission; the user allows it.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        grant(Manifest.permission.POST_NOTIFICATIONS)
        // The test delivers the user's answer itself by calling onRequestPermissionsResult on the
        // activity.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The server must end up holding the same token the messaging library returns.
        val token = FirebaseMessaging.getInstance().token.result
        waitFor("push token") { Store.get(Users.COL, STUDENT)!!.s("fcmToken") == token }

        // Home tab: a message from the advisor and a push both notify.
        waitFor("socket") { SocketManager.get()?.connected() == true }
        asUser(ADVISOR, "POST", "api/chat/send", obj("chatId" to CHAT, "content" to "یک سؤال"))
        waitFor("socket notification") { notifications().size == 1 }
        assertEquals("علی رضایی", notifications()[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("یک سؤال", notifications()[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val push = Robolectric.setupService(QuantumFirebaseMessagingService::class.java)
        // A push with no chatId is not tied to any chat and adds a second notification.
        push.onMessageReceived(RemoteMessage(mapOf("title" to "آزمون جدید", "body" to "آزمون هفته منتشر شد"), null))
        assertEquals(2, notifications().size)

        // With the chat open, neither its socket notification nor its push shows.
        main.requireViewById<View>(R.id.navChat).performClick()
        // Once the chat tab is open, Notifier.activeChatId names this chat; notifications for it
        // must then stay hidden.
        waitFor("chat open") { Notifier.activeChatId == CHAT }
        asUser(ADVISOR, "POST", "api/chat/send", obj("chatId" to CHAT, "content" to "جواب بده"))
        waitFor("message in chat") { shows(main, "جواب بده") }
        // A push for the open chat, carrying a notification payload, must not add a notification
        // either.
        push.onMessageReceived(RemoteMessage(mapOf("chatId" to CHAT), RemoteMessage.Notification("علی رضایی", "جواب بده")))
        // Gives any late notification time to post before the count is checked.
        Thread.sleep(200)
        assertEquals(2, notifications().size)
    }
}

