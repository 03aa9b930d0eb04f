package com.zenvevel.xiuxiu;

/**
 * Type 0 runs real-time recording with Object_value. Type 1 sends conversion progress. Any other
 * type sends save progress, so an unknown type never fails.
 */
public final class VoiceChannelTask implements Runnable {
    public final int Object_value;
    public final VoiceChannelPlugin Object_plugin;
    public final int Object_type;

    public VoiceChannelTask(VoiceChannelPlugin plugin, int value, int i) {
        this.Object_type = i;
        this.Object_plugin = plugin;
        this.Object_value = value;
    }

    @Override
    public final void run() {
        switch (this.Object_type) {
            case 0:
                VoiceChannelPlugin.runRealTimeRecording(Object_plugin, Object_value);
                return;
            case 1:
                VoiceChannelPlugin.sendConvertProgress(Object_plugin, Object_value);
                return;
            default:
                VoiceChannelPlugin.sendSaveProgress(Object_plugin, Object_value);
                return;
        }
    }
}
