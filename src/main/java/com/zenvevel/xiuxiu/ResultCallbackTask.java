/*
 * Runnable that answers a Flutter result with one of several fixed VoiceChannelPlugin replies
 * chosen by type: 0 no files to clean, 1 no cleanup needed, 2 no segments, 3 parameter mismatch, 4
 * no record file, 5 no current recording.
 */
package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class ResultCallbackTask implements Runnable {
    public final int type;
    public final MethodChannel.Result result;

    public ResultCallbackTask(int type, MethodChannel.Result result) {
        this.type = type;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                VoiceChannelPlugin.replyNoFilesToClean(result);
                return;
            case 1:
                VoiceChannelPlugin.replyNoCleanupNeeded(result);
                return;
            case 2:
                VoiceChannelPlugin.replyNoSegments(result);
                return;
            case 3:
                VoiceChannelPlugin.replyParameterMismatch(result);
                return;
            case 4:
                VoiceChannelPlugin.replyNoRecordFile(result);
                return;
            case 5:
                VoiceChannelPlugin.replyNoCurrentRecording(result);
                return;
            // Type 6 and every unknown type reply success with an empty map, so an out-of-range
            // type still answers the result.
            case 6:
            default:
                result.success(new HashMap());
                return;
        }
    }
}
