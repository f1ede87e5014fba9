/*
 * Stand-in for the class of the same name in io.getstream:stream-webrtc-android 1.3.8. That
 * library is served as an AAR, but its native engine (libjingle_peerconnection_so) cannot load on
 * a JVM, so this plain Java class keeps only the members the app's call/ code uses.
 */
package org.webrtc.audio;

import android.content.Context;

/** Nothing is recorded on a JVM: the samples callback is kept but never called. */
public class JavaAudioDeviceModule implements AudioDeviceModule {
  public interface SamplesReadyCallback {
    void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
  }

  public static class AudioSamples {
    private final int audioFormat;
    private final int channelCount;
    private final int sampleRate;
    private final byte[] data;

    public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
      this.audioFormat = audioFormat;
      this.channelCount = channelCount;
      this.sampleRate = sampleRate;
      this.data = data;
    }

    public int getAudioFormat() {
      return audioFormat;
    }

    public int getChannelCount() {
      return channelCount;
    }

    public int getSampleRate() {
      return sampleRate;
    }

    public byte[] getData() {
      return data;
    }
  }

  public static class Builder {
    private SamplesReadyCallback samplesReadyCallback;

    private Builder() {}

    public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
      this.samplesReadyCallback = callback;
      return this;
    }

    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule(samplesReadyCallback);
    }
  }

  final SamplesReadyCallback samplesReadyCallback;

  private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback) {
    this.samplesReadyCallback = samplesReadyCallback;
  }

  public static Builder builder(Context context) {
    return new Builder();
  }

  @Override
  public void release() {}
}
