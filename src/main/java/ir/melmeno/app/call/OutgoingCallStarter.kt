/*
 * Starts an outgoing call: fetches an ICE server, builds the peer connection, creates and applies
 * a local offer, then sends it to targetUserId over CallManager's socket. Any exception is logged
 * and cleanup(false) runs.
 */
package ir.melmeno.app.call

import android.util.Log
import kotlinx.coroutines.launch
import org.json.JSONObject

/** شروع تماس خروجی: گرفتن TURN و ساخت offer. */
internal class OutgoingCallStarter(private val targetUserId: String) {
    suspend fun run() {
        try {
            val iceServer = CallManager.fetchTurnServer()

            CallManager.setupPeerConnection(iceServer)

            val offer = CallManager.createOfferSuspend()
            CallManager.setLocalDescriptionSuspend(offer)

            val payload = JSONObject()
            payload.put("targetUserId", targetUserId)
            payload.put("offer", CallManager.sdpToJson(offer))
            CallManager.socket?.emit("call:offer", payload)

            // Any earlier ring timeout is cancelled first, so CallManager.ringTimeoutJob holds
            // only the one started for this offer.
            CallManager.ringTimeoutJob?.cancel()
            CallManager.ringTimeoutJob = CallManager.scope.launch { CallManager.ringTimeoutBlock() }
        } catch (e: Exception) {
            Log.e("CallManager", "خطا در شروع تماس خروجی", e)
            CallManager.cleanup(false)
        }
    }
}
