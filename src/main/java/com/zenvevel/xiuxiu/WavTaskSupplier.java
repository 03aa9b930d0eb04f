package com.zenvevel.xiuxiu;

import android.media.AudioTrack;

import java.io.File;

/**
 * Object_info holds a WAVInfo for type 0 and an AudioTrack for type 1. Only the constructors set
 * the type, so invoke's cast always matches what was stored.
 */
public final class WavTaskSupplier implements kotlin.jvm.functions.Function0 {
    public final int Object_count;
    public final Object Object_info;
    public final File Object_file;
    public final Object Object_owner;
    public final int Object_type;

    public WavTaskSupplier(VoiceChannelPlugin.AudioTracker owner, AudioTrack info, File file, int count) {
        this.Object_type = 1;
        this.Object_owner = owner;
        this.Object_info = info;
        this.Object_file = file;
        this.Object_count = count;
    }
    public WavTaskSupplier(EnhancedAudioService owner, File file, EnhancedAudioService.WAVInfo info, int count) {
        this.Object_type = 0;
        this.Object_owner = owner;
        this.Object_file = file;
        this.Object_info = info;
        this.Object_count = count;
    }

    @Override
    public final Object invoke() {
        switch (this.Object_type) {
            case 0:
                EnhancedAudioService.WAVInfo info = (EnhancedAudioService.WAVInfo) Object_info;
                return EnhancedAudioService.invokeWavPlayback((EnhancedAudioService) Object_owner, Object_file, info, Object_count);
            default:
                File file = this.Object_file;
                return VoiceChannelPlugin.AudioTracker.runPlaybackTask((VoiceChannelPlugin.AudioTracker) Object_owner, (AudioTrack) Object_info, file, Object_count);
        }
    }
}
