package com.zenvevel.xiuxiu;

/**
 * Type 0 runs real-time recording with its value. Type 1 sends conversion progress. Any other
 * type sends save progress, so an unknown type never fails.
 */
public final class VoiceChannelTask implements Runnable {
    public final int value;
    public final VoiceChannelPlugin plugin;
    public final int type;

    public VoiceChannelTask(VoiceChannelPlugin plugin, int value, int type) {
        this.type = type;
        this.plugin = plugin;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                VoiceChannelPlugin.runRealTimeRecording(plugin, value);
                return;
            case 1:
                VoiceChannelPlugin.sendConvertProgress(plugin, value);
                return;
            default:
                VoiceChannelPlugin.sendSaveProgress(plugin, value);
                return;
        }
    }
}
