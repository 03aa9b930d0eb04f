package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Types 0 to 5 each pick a fixed reply. Type 6 and any unknown type reply success with an empty
 * map. Each run sends one reply, so a task should run at most once.
 */
public final class ResultCallbackTask implements Runnable {
    public final int Object_type;
    public final MethodChannel.Result Object_result;

    public ResultCallbackTask(int i, MethodChannel.Result result) {
        this.Object_type = i;
        this.Object_result = result;
    }

    @Override
    public final void run() {
        switch (this.Object_type) {
            case 0:
                VoiceChannelPlugin.replyNoFilesToClean(Object_result);
                return;
            case 1:
                VoiceChannelPlugin.replyNoCleanupNeeded(Object_result);
                return;
            case 2:
                VoiceChannelPlugin.replyNoSegments(Object_result);
                return;
            case 3:
                VoiceChannelPlugin.replyParameterMismatch(Object_result);
                return;
            case 4:
                VoiceChannelPlugin.replyNoRecordFile(Object_result);
                return;
            case 5:
                VoiceChannelPlugin.replyNoCurrentRecording(Object_result);
                return;
            case 6:
            default:
                HashMap hashMap = new HashMap();
                Object_result.success(hashMap);
                return;
        }
    }
}
