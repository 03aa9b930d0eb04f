package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MethodCallTask implements kotlin.jvm.functions.Function0 {
    public final MethodCall Object_call;
    public final MethodChannel.Result Object_result;
    public final VoiceChannelPlugin Object_plugin;
    public final int Object_type;

    /**
     * Both constructors take the same three types, and only the argument order sets the action.
     * (plugin, call, result) saves the current recording, and (call, plugin, result) saves the
     * recording segments. Swapping the arguments silently changes the operation.
     */
    public MethodCallTask(VoiceChannelPlugin plugin, MethodCall call, MethodChannel.Result result) {
        this.Object_type = 1;
        Object_plugin = plugin;
        Object_call = call;
        Object_result = result;
    }
    public MethodCallTask(MethodCall call, VoiceChannelPlugin plugin, MethodChannel.Result result) {
        this.Object_type = 0;
        Object_call = call;
        Object_plugin = plugin;
        Object_result = result;
    }

    @Override
    public final Object invoke() {
        switch (this.Object_type) {
            case 0:
                VoiceChannelPlugin plugin = Object_plugin;
                MethodChannel.Result result = Object_result;
                return VoiceChannelPlugin.saveRecordingSegments(plugin, this.Object_call, result);
            default:
                MethodCall call = this.Object_call;
                MethodChannel.Result result2 = this.Object_result;
                return VoiceChannelPlugin.saveCurrentRecording(this.Object_plugin, call, result2);
        }
    }
}
