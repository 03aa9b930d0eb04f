package com.zenvevel.xiuxiu;

/**
 * Type 0 replies with an empty voice list. Any other type sends playback completed.
 */
public final class PlaybackTask implements Runnable {
    public final VoiceChannelPlugin Object_plugin;
    public final int Object_type;

    public PlaybackTask(VoiceChannelPlugin plugin, int i) {
        this.Object_type = i;
        Object_plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.Object_type) {
            case 0:
                VoiceChannelPlugin.replyEmptyVoiceList(Object_plugin);
                return;
            default:
                VoiceChannelPlugin.AudioTracker.sendPlaybackCompleted(Object_plugin);
                return;
        }
    }
}
