/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** No audio flows here: added sinks are kept but never called with data. */
public class AudioTrack extends MediaStreamTrack {
  final List<AudioTrackSink> sinks = new CopyOnWriteArrayList<>();

  AudioTrack(String id) {
    super(id);
  }

  public void addSink(AudioTrackSink sink) {
    sinks.add(sink);
  }

  @Override
  public void dispose() {
    sinks.clear();
    super.dispose();
  }
}
