// Stand-in for the WebRTC VAD library (com.konovalov.vad.webrtc, android-vad), not served.
package com.konovalov.vad.webrtc.config;

/** Samples per frame. */
public enum FrameSize {
    FRAME_SIZE_320(320),
    FRAME_SIZE_960(960);

    private final int value;

    FrameSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
