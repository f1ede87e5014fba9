package ir.melmeno.app.call

import android.util.Log
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver

internal fun CallManager.setupPeerConnection(targetUserId: String) {
        val rtcConfig =
            PeerConnection.RTCConfiguration(TurnConfig.getIceServers()).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                // MAXBUNDLE sends all media over one transport, and REQUIRE multiplexes RTCP on
                // the RTP port, so fewer candidates are needed.
                bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
                rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            }
        // The factory must already be initialized, otherwise the !! throws a NullPointerException.
        peerConnection =
            factory!!.createPeerConnection(
                rtcConfig,
                object : PeerConnection.Observer {
                    override fun onIceCandidate(candidate: IceCandidate?) {
                        if (candidate != null) {
                            // لاگ تشخیصی: نوع هر candidate جمع‌آوری‌شده
                            // (host/srflx/relay) ثبت می‌شود.
                            val candidateType =
                                Regex("typ (\\w+)")
                                    .find(candidate.sdp)
                                    ?.groupValues
                                    ?.get(1)
                                    ?: "?"
                            // For a candidate line containing "typ relay" this logs "relay". A
                            // line without "typ" logs "?".
                            Log.d("CallManager", "ICE candidate gathered: type=$candidateType")
                            // Candidates gathered while otherUserId is null are dropped, not
                            // queued for later.
                            otherUserId?.let { targetId ->
                                val data = JSONObject()
                                data.put("targetUserId", targetId)
                                val candidateObj = JSONObject()
                                candidateObj.put("candidate", candidate.sdp)
                                candidateObj.put("sdpMid", candidate.sdpMid)
                                candidateObj.put("sdpMLineIndex", candidate.sdpMLineIndex)
                                data.put("candidate", candidateObj)
                                // If socket is null, the candidate is silently not sent.
                                socket?.emit("call:ice-candidate", data)
                            }
                        }
                    }

                    override fun onSignalingChange(state: PeerConnection.SignalingState?) {
                        Log.d("CallManager", "signalingState=$state")
                    }

                    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                        Log.d("CallManager", "iceConnectionState=$state")
                        // پس از برقراری ICE، مسیر صوتی (اسپیکر/گوشی) دوباره اعمال می‌شود.
                        if (state == PeerConnection.IceConnectionState.CONNECTED ||
                            state == PeerConnection.IceConnectionState.COMPLETED
                        ) {
                            // This fires on both CONNECTED and COMPLETED, so the route may be
                            // reapplied in two overlapping rounds.
                            scope.launch { reapplyAudioRouteSoon() }
                        }
                    }

                    override fun onIceConnectionReceivingChange(b: Boolean) {}

                    override fun onIceGatheringChange(s: PeerConnection.IceGatheringState?) {
                        Log.d("CallManager", "iceGatheringState=$s")
                    }

                    override fun onConnectionChange(s: PeerConnection.PeerConnectionState?) {
                        Log.d("CallManager", "peerConnectionState=$s")
                    }

                    override fun onIceCandidatesRemoved(arr: Array<out IceCandidate>?) {}

                    override fun onAddStream(stream: MediaStream?) {}

                    override fun onRemoveStream(stream: MediaStream?) {}

                    override fun onDataChannel(dc: DataChannel?) {}

                    override fun onRenegotiationNeeded() {}

                    override fun onTrack(transceiver: RtpTransceiver?) {
                        Log.d("CallManager", "onTrack: remote track received")
                    }

                    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {}
                }
            )
}
