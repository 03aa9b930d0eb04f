/*
 * Runnable that, by type, either replies with an empty voice list (type 0) or reports playback
 * completion through AudioTracker (any other value), both for the given plugin.
 */
package com.zenvevel.xiuxiu;

public final class PlaybackTask implements Runnable {
    public final VoiceChannelPlugin plugin;
    public final int type;

    public PlaybackTask(VoiceChannelPlugin plugin, int type) {
        this.type = type;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                VoiceChannelPlugin.replyEmptyVoiceList(plugin);
                return;
            default:
                VoiceChannelPlugin.AudioTracker.sendPlaybackCompleted(plugin);
                return;
        }
    }
}
