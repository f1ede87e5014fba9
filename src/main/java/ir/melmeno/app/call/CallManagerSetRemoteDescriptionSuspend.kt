package ir.melmeno.app.call

import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Suspends until setRemoteDescription finishes. A failure message becomes the exception's message.
 */
internal suspend fun CallManager.setRemoteDescriptionSuspend(pc: PeerConnection, sdp: SessionDescription) = suspendCancellableCoroutine<Unit> { cont ->
    pc.setRemoteDescription(object : SdpObserver {
        override fun onSetSuccess() { cont.resumeWith(Result.success(Unit)) }
        override fun onSetFailure(err: String?) { cont.resumeWith(Result.failure(Exception(err))) }
        // Setting a description reports only through the set callbacks.
        override fun onCreateSuccess(p0: SessionDescription?) {}
        override fun onCreateFailure(p0: String?) {}
    }, sdp)
}
