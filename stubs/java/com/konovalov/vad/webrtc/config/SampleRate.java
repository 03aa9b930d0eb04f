// Stand-in for the WebRTC VAD library (com.konovalov.vad.webrtc, android-vad), not served.
package com.konovalov.vad.webrtc.config;

public enum SampleRate {
    SAMPLE_RATE_16K(16000),
    SAMPLE_RATE_48K(48000);

    private final int value;

    SampleRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
