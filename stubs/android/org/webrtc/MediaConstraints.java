/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
  public static class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }
  }

  public final List<KeyValuePair> mandatory = new ArrayList<>();
  public final List<KeyValuePair> optional = new ArrayList<>();

  /** The value of the first mandatory or optional pair with this key, or null. */
  String find(String key) {
    for (KeyValuePair p : mandatory) if (p.getKey().equals(key)) return p.getValue();
    for (KeyValuePair p : optional) if (p.getKey().equals(key)) return p.getValue();
    return null;
  }
}
