// Stand-in for the WebRTC VAD library (com.konovalov.vad.webrtc, android-vad), not served.
package com.konovalov.vad.webrtc;

/** The library's entry point; Java sees its Kotlin companion as Vad.Companion. */
public final class Vad {
    public static final Companion Companion = new Companion();

    private Vad() {}

    public static final class Companion {
        private Companion() {}

        public VadWebRTC.Builder builder() {
            return new VadWebRTC.Builder();
        }
    }
}
