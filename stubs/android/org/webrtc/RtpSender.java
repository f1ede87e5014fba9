/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc;

import java.util.List;

public class RtpSender {
  private final MediaStreamTrack track;
  private final List<String> streams;

  RtpSender(MediaStreamTrack track, List<String> streams) {
    this.track = track;
    this.streams = streams;
  }

  public MediaStreamTrack track() {
    return track;
  }

  public List<String> getStreams() {
    return streams;
  }
}
