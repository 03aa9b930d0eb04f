package com.zenvevel.xiuxiu;

import android.media.AudioTrack;

import java.io.File;

/**
 * The info field holds a WAVInfo for type 0 and an AudioTrack for type 1. Only the constructors
 * set the type, so invoke's cast always matches what was stored.
 */
public final class WavTaskSupplier implements kotlin.jvm.functions.Function0 {
    public final int count;
    public final Object info;
    public final File file;
    public final Object owner;
    public final int type;

    public WavTaskSupplier(VoiceChannelPlugin.AudioTracker owner, AudioTrack info, File file, int count) {
        this.type = 1;
        this.owner = owner;
        this.info = info;
        this.file = file;
        this.count = count;
    }
    public WavTaskSupplier(EnhancedAudioService owner, File file, EnhancedAudioService.WAVInfo info, int count) {
        this.type = 0;
        this.owner = owner;
        this.file = file;
        this.info = info;
        this.count = count;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return EnhancedAudioService.invokeWavPlayback((EnhancedAudioService) owner, file, (EnhancedAudioService.WAVInfo) info, count);
            default:
                return VoiceChannelPlugin.AudioTracker.runPlaybackTask((VoiceChannelPlugin.AudioTracker) owner, (AudioTrack) info, file, count);
        }
    }
}
