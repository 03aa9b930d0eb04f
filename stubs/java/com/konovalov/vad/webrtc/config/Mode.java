// Stand-in for the WebRTC VAD library (com.konovalov.vad.webrtc, android-vad), not served.
package com.konovalov.vad.webrtc.config;

/** Aggressiveness, from NORMAL (0) to VERY_AGGRESSIVE (3). */
public enum Mode {
    NORMAL(0),
    LOW_BITRATE(1),
    AGGRESSIVE(2),
    VERY_AGGRESSIVE(3);

    private final int value;

    Mode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
