package com.zenvevel.xiuxiu;

import kotlin.jvm.functions.Function1;

public final class ValueHandler implements Function1 {
    public final int Object_type;
    public final VoiceChannelPlugin Object_plugin;

    public ValueHandler(VoiceChannelPlugin plugin, int type) {
        this.Object_type = type;
        Object_plugin = plugin;
    }

    /**
     * Type 0 unboxes a Float, and the other types unbox an Integer. A null input throws
     * NullPointerException, and another boxed type throws ClassCastException.
     */
    @Override
    public final Object invoke(Object input) {
        switch (this.Object_type) {
            case 0:
                float f = (Float) input;
                return VoiceChannelPlugin.postMergeProgress(Object_plugin, f);
            case 1:
                int progress = (Integer) input;
                return VoiceChannelPlugin.postConvertProgress(Object_plugin, progress);
            default:
                int progressPercent = (Integer) input;
                return VoiceChannelPlugin.postSaveProgress(Object_plugin, progressPercent);
        }
    }
}
