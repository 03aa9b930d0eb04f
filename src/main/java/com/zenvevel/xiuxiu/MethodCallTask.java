/*
 * Bundles a plugin, a method call and a result into a no-argument function whose invoke runs one
 * of two VoiceChannelPlugin save routines. The constructor chosen fixes the type: (plugin, call,
 * result) sets 1 and runs saveCurrentRecording, while (call, plugin, result) sets 0 and runs
 * saveRecordingSegments.
 */
package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MethodCallTask implements kotlin.jvm.functions.Function0 {
    public final MethodCall call;
    public final MethodChannel.Result result;
    public final VoiceChannelPlugin plugin;
    public final int type;

    public MethodCallTask(VoiceChannelPlugin plugin, MethodCall call, MethodChannel.Result result) {
        this.type = 1;
        this.plugin = plugin;
        this.call = call;
        this.result = result;
    }
    public MethodCallTask(MethodCall call, VoiceChannelPlugin plugin, MethodChannel.Result result) {
        this.type = 0;
        this.call = call;
        this.plugin = plugin;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return VoiceChannelPlugin.saveRecordingSegments(plugin, call, result);
            default:
                return VoiceChannelPlugin.saveCurrentRecording(plugin, call, result);
        }
    }
}
