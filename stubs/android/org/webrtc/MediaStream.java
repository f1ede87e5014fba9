/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
  public final List<AudioTrack> audioTracks = new ArrayList<>();
  MediaStream() {}

  public boolean addTrack(AudioTrack track) {
    return audioTracks.add(track);
  }
}
