/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc;

public class RtpTransceiver {
  public enum RtpTransceiverDirection {
    SEND_RECV,
    SEND_ONLY,
    RECV_ONLY,
    INACTIVE,
    STOPPED
  }

  private final RtpSender sender;
  private RtpReceiver receiver;
  private final RtpTransceiverDirection direction;

  RtpTransceiver(RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
    this.sender = sender;
    this.receiver = receiver;
    this.direction = direction;
  }

  public RtpSender getSender() {
    return sender;
  }

  public RtpReceiver getReceiver() {
    return receiver;
  }

  void setReceiver(RtpReceiver receiver) {
    this.receiver = receiver;
  }

  public RtpTransceiverDirection getDirection() {
    return direction;
  }
}
