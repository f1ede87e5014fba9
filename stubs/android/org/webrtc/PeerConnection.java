/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Negotiates without a network: descriptions are small SDP texts with one audio m-line whose
 * a=sendrecv / sendonly / recvonly / inactive follows the local track, the constraints and the
 * remote description. Setting a local description reports one host ICE candidate; setting a
 * remote description that sends audio reports a remote audio track through onAddTrack and
 * onTrack; once both descriptions are set the ICE and connection states go to CONNECTED.
 * Every callback runs synchronously on the calling thread.
 */
public class PeerConnection {
  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

  public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

  public enum SignalingState {
    STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
  }

  public enum IceConnectionState {
    NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
  }

  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

  public static class IceServer {}

  public static class RTCConfiguration {
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
    public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
    public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;

    public RTCConfiguration(List<IceServer> iceServers) {}
  }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    default void onConnectionChange(PeerConnectionState newState) {}

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

    default void onTrack(RtpTransceiver transceiver) {}
  }

  private final Observer observer;
  private final List<RtpTransceiver> transceivers = new ArrayList<>();
  private final List<IceCandidate> remoteCandidates = new ArrayList<>();
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private IceConnectionState iceConnectionState = IceConnectionState.NEW;
  private boolean closed;

  /**
   * The configuration is dropped here, so its semantics, bundle and RTCP-mux settings have no
   * effect in this stub, unlike WebRTC, which applies them to the native connection.
   */
  PeerConnection(RTCConfiguration config, Observer observer) {
    this.observer = observer;
  }

  public SessionDescription getLocalDescription() {
    return localDescription;
  }

  public SessionDescription getRemoteDescription() {
    return remoteDescription;
  }

  public List<RtpSender> getSenders() {
    List<RtpSender> out = new ArrayList<>();
    for (RtpTransceiver t : transceivers) if (t.getSender() != null) out.add(t.getSender());
    return out;
  }

  public List<RtpReceiver> getReceivers() {
    List<RtpReceiver> out = new ArrayList<>();
    for (RtpTransceiver t : transceivers) if (t.getReceiver() != null) out.add(t.getReceiver());
    return out;
  }

  public List<RtpTransceiver> getTransceivers() {
    return new ArrayList<>(transceivers);
  }

  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    RtpSender sender = new RtpSender(track);
    // Only a sender is attached and the receiver stays null until a remote description that sends
    // audio arrives, whereas in WebRTC's Unified Plan each transceiver has its receiver from the
    // start.
    transceivers.add(
        new RtpTransceiver(sender, null, RtpTransceiver.RtpTransceiverDirection.SEND_RECV));
    return sender;
  }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    if (closed) {
      sdpObserver.onCreateFailure("PeerConnection is closed");
      return;
    }
    boolean send = hasLocalAudio();
    boolean receive = send || "true".equals(constraints.find("OfferToReceiveAudio"));
    sdpObserver.onCreateSuccess(
        new SessionDescription(SessionDescription.Type.OFFER, sdp(direction(send, receive))));
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    if (closed || remoteDescription == null) {
      sdpObserver.onCreateFailure("no remote offer to answer");
      return;
    }
    String remote = directionOf(remoteDescription.description);
    boolean remoteSends = remote.equals("sendrecv") || remote.equals("sendonly");
    boolean remoteReceives = remote.equals("sendrecv") || remote.equals("recvonly");
    boolean send = hasLocalAudio() && remoteReceives;
    sdpObserver.onCreateSuccess(
        new SessionDescription(SessionDescription.Type.ANSWER, sdp(direction(send, remoteSends))));
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    if (closed) {
      sdpObserver.onSetFailure("PeerConnection is closed");
      return;
    }
    localDescription = sdp;
    changeSignaling(sdp.type == SessionDescription.Type.OFFER
        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
    sdpObserver.onSetSuccess();
    // Gathering runs synchronously on the caller's thread and yields one fixed loopback host
    // candidate, whereas WebRTC gathers asynchronously and reports candidates on its own signaling
    // thread.
    observer.onIceGatheringChange(IceGatheringState.GATHERING);
    observer.onIceCandidate(
        new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
    observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    connectIfNegotiated();
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    if (closed) {
      sdpObserver.onSetFailure("PeerConnection is closed");
      return;
    }
    remoteDescription = sdp;
    changeSignaling(sdp.type == SessionDescription.Type.OFFER
        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
    String remote = directionOf(sdp.description);
    if ((remote.equals("sendrecv") || remote.equals("sendonly")) && getReceivers().isEmpty()) {
      RtpTransceiver transceiver;
      if (transceivers.isEmpty()) {
        transceiver = new RtpTransceiver(
            null, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        transceivers.add(transceiver);
      } else {
        transceiver = transceivers.get(0);
      }
      AudioTrack track = new AudioTrack("remote-audio0");
      RtpReceiver receiver = new RtpReceiver(track);
      transceiver.setReceiver(receiver);
      MediaStream stream = new MediaStream();
      stream.addTrack(track);
      observer.onAddTrack(receiver, new MediaStream[] {stream});
      observer.onTrack(transceiver);
    }
    sdpObserver.onSetSuccess();
    connectIfNegotiated();
  }

  public boolean addIceCandidate(IceCandidate candidate) {
    if (closed || remoteDescription == null) return false;
    // The candidate text is stored without parsing, so a malformed candidate is still accepted,
    // unlike WebRTC, which rejects it.
    remoteCandidates.add(candidate);
    return true;
  }

  public void close() {
    if (closed) return;
    closed = true;
    changeSignaling(SignalingState.CLOSED);
    iceConnectionState = IceConnectionState.CLOSED;
    observer.onIceConnectionChange(IceConnectionState.CLOSED);
    observer.onConnectionChange(PeerConnectionState.CLOSED);
  }

  public void dispose() {
    close();
    for (RtpTransceiver t : transceivers) {
      if (t.getReceiver() != null && t.getReceiver().track() != null) {
        t.getReceiver().track().dispose();
      }
    }
    transceivers.clear();
  }

  private boolean hasLocalAudio() {
    for (RtpSender s : getSenders()) if (s.track() != null) return true;
    return false;
  }

  private void changeSignaling(SignalingState state) {
    observer.onSignalingChange(state);
  }

  /**
   * The connection reaches CONNECTED as soon as both descriptions are set, with no connectivity
   * checks and whether or not a remote candidate was added, unlike WebRTC, where ICE checks must
   * succeed first.
   */
  private void connectIfNegotiated() {
    if (localDescription == null || remoteDescription == null) return;
    if (iceConnectionState != IceConnectionState.NEW) return;
    iceConnectionState = IceConnectionState.CHECKING;
    observer.onIceConnectionChange(IceConnectionState.CHECKING);
    observer.onConnectionChange(PeerConnectionState.CONNECTING);
    iceConnectionState = IceConnectionState.CONNECTED;
    observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    observer.onIceConnectionReceivingChange(true);
    observer.onConnectionChange(PeerConnectionState.CONNECTED);
  }

  private static String direction(boolean send, boolean receive) {
    if (send && receive) return "sendrecv";
    if (send) return "sendonly";
    if (receive) return "recvonly";
    return "inactive";
  }

  /** The direction attribute of the audio section; SDP's default is sendrecv. */
  private static String directionOf(String sdp) {
    for (String line : sdp.split("\r?\n")) {
      String l = line.trim();
      for (String d : Arrays.asList("sendrecv", "sendonly", "recvonly", "inactive")) {
        if (l.equals("a=" + d)) return d;
      }
    }
    return "sendrecv";
  }

  private static String sdp(String direction) {
    String[] lines = {
      "v=0",
      "o=- " + (System.nanoTime() & 0x7fffffffL) + " 2 IN IP4 127.0.0.1",
      "s=-",
      "t=0 0",
      "a=group:BUNDLE 0",
      "m=audio 9 UDP/TLS/RTP/SAVPF 111",
      "c=IN IP4 0.0.0.0",
      "a=rtcp:9 IN IP4 0.0.0.0",
      "a=mid:0",
      "a=rtcp-mux",
      "a=rtpmap:111 opus/48000/2",
      "a=" + direction,
    };
    return String.join("\r\n", lines) + "\r\n";
  }
}
