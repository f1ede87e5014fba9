/*
 * Accepts an incoming call as the answering side. It fetches TURN/ICE servers, builds the peer
 * connection and applies the stored offer as the remote description. It then flushes queued remote
 * ICE candidates and creates and sets a local answer, sending it to the caller as "call:answer".
 * Finally it starts the active call. Any exception is logged and ends in cleanup(false).
 */
package ir.melmeno.app.call

import android.util.Log
import org.json.JSONObject
import org.webrtc.SessionDescription

/**
 * بخش async تابع [CallManager.acceptCall].
 */
internal suspend fun CallManager.acceptCallSteps(offerSdp: String, target: String) {
    try {
        Log.d("CallManager", "incoming offer audio direction: ${audioDirectionOf(offerSdp)}")
        val ice = fetchTurnServer()
        setupPeerConnection(ice)

        val remoteDesc = SessionDescription(SessionDescription.Type.OFFER, offerSdp)
        setRemoteDescriptionSuspend(remoteDesc)
        incomingOfferSdp = null
        // Queued candidates are applied only after the remote description exists, which WebRTC
        // requires before adding remote candidates.
        drainPendingCandidates()

        val answer = createAnswerSuspend()
        Log.d(
            "CallManager",
            "generated answer audio direction: ${audioDirectionOf(answer.description)} " +
                "senders=${peerConnection?.senders?.size} " +
                "transceivers=${peerConnection?.transceivers?.map { it.direction }}"
        )
        setLocalDescriptionSuspend(answer)

        val answerJson = JSONObject().apply {
            put("targetUserId", target)
            put("answer", sdpToJson(answer))
        }
        // If no socket is connected, nothing is sent, but the call still goes active.
        socket?.emit("call:answer", answerJson)

        beginActive()
    } catch (e: Exception) {
        Log.e("CallManager", "خطا در پاسخ به تماس", e)
        cleanup(false)
    }
}
