package ir.melmeno.app.call

import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Suspends until createOffer reports back. A null SDP or a creation error resumes the coroutine
 * with an exception instead.
 */
internal suspend fun CallManager.createOfferSuspend(pc: PeerConnection, constraints: MediaConstraints): SessionDescription = suspendCancellableCoroutine { cont ->
    pc.createOffer(object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription?) {
            if (sdp != null) cont.resumeWith(Result.success(sdp))
            else cont.resumeWith(Result.failure(Exception("SDP خالی")))
        }
        override fun onCreateFailure(err: String?) { cont.resumeWith(Result.failure(Exception(err))) }
        // Creating an offer reports only through the create callbacks, so these stay empty.
        override fun onSetSuccess() {}
        override fun onSetFailure(err: String?) {}
    }, constraints)
}
