// Stand-in for the WebRTC VAD library (com.konovalov.vad.webrtc, android-vad), not served.
package com.konovalov.vad.webrtc;

import com.konovalov.vad.webrtc.config.FrameSize;
import com.konovalov.vad.webrtc.config.Mode;
import com.konovalov.vad.webrtc.config.SampleRate;

/**
 * Tells speech from silence in frames of 16-bit little-endian PCM by their loudness: a frame is
 * voiced when its RMS amplitude passes a threshold that doubles with each step of the mode's
 * aggressiveness. Speech switches on after speechDurationMs of voiced frames in a row and off after
 * silenceDurationMs of unvoiced frames in a row.
 */
public final class VadWebRTC {
    private final FrameSize frameSize;
    private final int threshold;
    private final int speechFrames;
    private final int silenceFrames;
    private boolean speech;
    /** Frames in a row whose verdict differs from speech. */
    private int run;

    private VadWebRTC(Builder builder) {
        this.frameSize = builder.frameSize;
        this.threshold = 100 << builder.mode.getValue();
        int frameMs = builder.frameSize.getValue() * 1000 / builder.sampleRate.getValue();
        this.speechFrames = Math.max(1, (builder.speechDurationMs + frameMs - 1) / frameMs);
        this.silenceFrames = Math.max(1, (builder.silenceDurationMs + frameMs - 1) / frameMs);
    }

    public FrameSize getFrameSize() {
        return frameSize;
    }

    public boolean isSpeech(byte[] frame) {
        long sum = 0;
        int samples = frame.length / 2;
        for (int i = 0; i < samples * 2; i += 2) {
            int sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
            sum += (long) sample * sample;
        }
        boolean voiced = samples > 0 && Math.sqrt((double) sum / samples) > threshold;
        if (voiced == speech) {
            run = 0;
        } else if (++run >= (speech ? silenceFrames : speechFrames)) {
            speech = voiced;
            run = 0;
        }
        return speech;
    }

    /** Forgets the current state; the detector starts again in silence. */
    public void close() {
        speech = false;
        run = 0;
    }

    public static final class Builder {
        private SampleRate sampleRate;
        private FrameSize frameSize;
        private Mode mode;
        private int silenceDurationMs;
        private int speechDurationMs;

        Builder() {}

        public Builder setSampleRate(SampleRate sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setFrameSize(FrameSize frameSize) {
            this.frameSize = frameSize;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSilenceDurationMs(int silenceDurationMs) {
            this.silenceDurationMs = silenceDurationMs;
            return this;
        }

        public Builder setSpeechDurationMs(int speechDurationMs) {
            this.speechDurationMs = speechDurationMs;
            return this;
        }

        public VadWebRTC build() {
            return new VadWebRTC(this);
        }
    }
}
