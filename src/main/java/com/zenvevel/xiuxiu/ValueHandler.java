/*
 * One-argument function that forwards a progress value to VoiceChannelPlugin. Type 0 takes a Float
 * for merge progress, type 1 an Integer for conversion progress, and any other type an Integer for
 * save progress.
 */
package com.zenvevel.xiuxiu;

import kotlin.jvm.functions.Function1;

public final class ValueHandler implements Function1 {
    public final int type;
    public final VoiceChannelPlugin plugin;

    public ValueHandler(VoiceChannelPlugin plugin, int type) {
        this.type = type;
        this.plugin = plugin;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.type) {
            case 0:
                // Input of the wrong boxed type throws ClassCastException here, and a null input
                // throws NullPointerException on unboxing.
                float f = (Float) input;
                return VoiceChannelPlugin.postMergeProgress(plugin, f);
            case 1:
                int progress = (Integer) input;
                return VoiceChannelPlugin.postConvertProgress(plugin, progress);
            default:
                int progressPercent = (Integer) input;
                return VoiceChannelPlugin.postSaveProgress(plugin, progressPercent);
        }
    }
}
