/*
 * Drives voice calls end to end against the stub server, with the main looper's clock advanced by
 * hand. OtherSide acts as the remote user: a raw socket.io client that records the call events it
 * receives and can emit its own. CallTest works the app's call screen through its buttons and
 * checks CallManager's state. The first test places an outgoing call that goes unanswered and then
 * one that is answered; the second receives a call in the advisor's app. Each test keeps its
 * OtherSide in `other`, so the @After hook disconnects it even when an assertion fails first.
 */
package ir.melmeno.app.call

import android.Manifest
import android.app.Application
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import io.socket.client.IO
import io.socket.client.Socket
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.advisor.AdvisorMainActivity
import ir.melmeno.app.ui.chat.ADVISOR
import ir.melmeno.app.ui.chat.STUDENT
import ir.melmeno.app.ui.chat.chatMessages
import ir.melmeno.app.ui.main.MainActivity
import ir.melmeno.app.ui.widget.fa
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import stubserver.Server
import stubserver.Store
import stubserver.Tokens
import stubserver.s
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue

/** The other user's app on the call: a plain socket.io client signed in as [userId], keeping the call:* events it gets. */
class OtherSide(userId: String) {
    /**
     * Each entry pairs an event name with its first argument, in arrival order. The queue is
     * concurrent because socket.io callbacks run on the client's own thread while the test thread
     * reads it inside waitFor.
     */
    val got = ConcurrentLinkedQueue<Pair<String, JSONObject>>()
    /**
     * forceNew gives this client its own Manager instead of a cached one, so it does not share a
     * connection with the app's socket in the same JVM. The token issued for userId lets the
     * server deliver events aimed at that user here.
     */
    val socket: Socket = IO.socket(Server.url, IO.Options().apply {
        forceNew = true; transports = arrayOf("websocket"); auth = mapOf("token" to Tokens.issue(userId))
    }).apply {
        // Only these five events are recorded and all others are ignored. The cast assumes each
        // one carries a JSONObject as its first argument.
        listOf("call:offer", "call:answer", "call:ringing", "call:end", "call:reject").forEach { e ->
            on(e) { a -> got += e to (a[0] as JSONObject) }
        }
        // connect() returns before the handshake ends, so callers wait on socket.connected()
        // before they expect delivery.
        connect()
    }

    /**
     * True once any recorded event has this name, whatever its position or how often it came.
     */
    fun has(event: String) = got.any { it.first == event }
    /**
     * Every payload starts with targetUserId, and build adds to it. For example,
     * emit("call:answer", STUDENT) { put("answer", sdp("answer")) } sends {targetUserId, answer:
     * {type, sdp}}.
     */
    fun emit(event: String, target: String, build: JSONObject.() -> Unit = {}) =
        socket.emit(event, JSONObject().put("targetUserId", target).apply(build))

    companion object {
        /** A description that sends and receives audio, as a phone's WebRTC would make. */
        fun sdp(type: String) = JSONObject().put("type", type).put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendrecv\r\n")
    }
}

/** Voice calls between a student and her advisor. */
class CallTest : AppTest() {
    /**
     * Null until a test creates its remote side.
     */
    private var other: OtherSide? = null

    @After fun closeOther() { other?.socket?.disconnect() }

    /**
     * A getter, so each use fetches the shadow again. idleFor moves the paused main looper's clock
     * forward, and timers posted there fire without real waiting.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun grantMic() {
        // Both tests run this before any call screen opens.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @Test fun studentCallsFromTheChatTab_unansweredEndsAfter30s_answeredRunsUntilHangUp() {
        grantMic()
        val advisor = OtherSide(ADVISOR).also { other = it }
        val main = follow(login("student"), MainActivity::class.java)
        main.requireViewById<View>(R.id.navChat).performClick()
        waitFor("chat") { shows(main, "برنامهٔ این هفته‌ات آماده است") }
        // The offer is only placed after the advisor's client is connected.
        waitFor("advisor online") { advisor.socket.connected() }

        // Nobody answers: after 30 s the call ends, the advisor hears call:end, and a missed call is logged.
        main.requireViewById<View>(R.id.callButton).performClick()
        val ringing = follow(main, CallActivity::class.java)
        assertTrue(shows(ringing, "در حال تماس…") && shows(ringing, "علی رضایی"))
        waitFor("offer") { advisor.has("call:offer") }
        // The queue was empty before this call, so its first entry is the offer, and the
        // server-filled fromUserId names the student.
        assertEquals(STUDENT, advisor.got.first().second.getString("fromUserId"))
        // Exactly 30 s of virtual time pass here, which lets the unanswered-call timer fire.
        looper.idleFor(Duration.ofSeconds(30))
        waitFor("missed call logged") { Store.list("callLogs").size == 1 }
        assertTrue(advisor.has("call:end") && ringing.isFinishing)
        assertEquals("missed", Store.list("callLogs")[0].s("status"))
        waitFor("call bubble") { shows(main, "تماسِ بی\u200cپاسخ") }

        // Answered: both sides active with a timer; mute, speaker, hang up.
        advisor.got.clear()
        // The queue was cleared just above, so has("call:offer") below can only match this second
        // call's offer.
        main.requireViewById<View>(R.id.callButton).performClick()
        val call = follow(main, CallActivity::class.java)
        waitFor("offer") { advisor.has("call:offer") }
        // The remote side reports ringing before answering, and the caller's screen changes its
        // status text.
        advisor.emit("call:ringing", STUDENT)
        waitFor("ringing") { shows(call, "در حال زنگ خوردن…") }
        // The answer carries an audio sendrecv description, after which CallManager reaches
        // ACTIVE.
        advisor.emit("call:answer", STUDENT) { put("answer", OtherSide.sdp("answer")) }
        waitFor("active") { CallManager.state == CallUiState.ACTIVE }
        assertTrue(shows(call, "در حال مکالمه"))
        // Two one-second steps make the timer read 00:02 in the digits fa() produces.
        repeat(2) { looper.idleFor(Duration.ofSeconds(1)) }
        assertEquals(fa("00:02"), call.requireViewById<TextView>(R.id.callTimerText).text.toString())

        val audio = call.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A built-in speaker is made available as a communication device, so the speaker button
        // has something to select.
        shadowOf(audio).addAvailableCommunicationDevice(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false)
        call.requireViewById<View>(R.id.muteButton).performClick()
        call.requireViewById<View>(R.id.speakerButton).performClick()
        assertTrue(audio.isMicrophoneMute)
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.communicationDevice?.type)

        call.requireViewById<View>(R.id.hangupButton).performClick()
        // Hanging up must finish the screen and also turn the mute set above back off.
        assertTrue(call.isFinishing && !audio.isMicrophoneMute)
        waitFor("advisor hears the end") { advisor.has("call:end") }
        // The second log is at index 1, and the chat shows both call messages in order: missed,
        // then completed.
        waitFor("call logged") { Store.list("callLogs").size == 2 }
        assertEquals("completed", Store.list("callLogs")[1].s("status"))
        assertEquals(listOf("missed", "completed"), chatMessages().filter { it.s("type") == "call" }.map { it.s("callStatus") })
    }

    @Test fun advisorsAppRingsForAnIncomingCallAndAccepts() {
        grantMic()
        val app = RuntimeEnvironment.getApplication()
        follow(login("advisor"), AdvisorMainActivity::class.java)
        // The app's own socket must be connected before the student's offer is sent.
        waitFor("app online") { ir.melmeno.app.network.SocketManager.get()?.connected() == true }
        val student = OtherSide(STUDENT).also { other = it }
        waitFor("student online") { student.socket.connected() }

        student.emit("call:offer", ADVISOR) { put("offer", OtherSide.sdp("offer")) }
        var intent: android.content.Intent? = null
        // nextStartedActivity consumes the queue, so each poll drops any other intent until
        // CallActivity's intent appears.
        waitFor("call screen") { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == CallActivity::class.java.name }
        // Robolectric records started activities but does not launch them, so the screen is built
        // from the captured intent.
        val call = Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()
        assertTrue(shows(call, "سارا محمدی") && shows(call, "تماس صوتی ورودی"))
        assertEquals(View.VISIBLE, call.requireViewById<View>(R.id.incomingActionsRow).visibility)
        waitFor("student hears ringing") { student.has("call:ringing") }

        call.requireViewById<View>(R.id.acceptButton).performClick()
        waitFor("answer") { student.has("call:answer") }
        // Checked right after the answer arrives, without a further wait.
        assertEquals(CallUiState.ACTIVE, CallManager.state)
        assertEquals(View.VISIBLE, call.requireViewById<View>(R.id.activeActionsRow).visibility)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(fa("00:01"), call.requireViewById<TextView>(R.id.callTimerText).text.toString())

        // The student hangs up: the screen closes; only the caller logs the call.
        student.emit("call:end", ADVISOR)
        // The remote call:end alone closes the screen, and the state returns to IDLE.
        waitFor("ended") { call.isFinishing }
        assertEquals(CallUiState.IDLE, CallManager.state)
        assertTrue(Store.list("callLogs").isEmpty())
    }
}
