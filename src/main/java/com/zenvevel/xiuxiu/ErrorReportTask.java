package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodChannel;

/**
 * Type 0 reports a cleanup error and type 1 a save error. Any other type reports a save-file
 * error. The stored exception goes to that reply.
 */
public final class ErrorReportTask implements Runnable {
    public final int Object_type;
    public final MethodChannel.Result Object_result;
    public final Exception Object_error;

    public ErrorReportTask(MethodChannel.Result result, Exception error, int i) {
        this.Object_type = i;
        this.Object_result = result;
        this.Object_error = error;
    }

    @Override
    public final void run() {
        switch (this.Object_type) {
            case 0:
                Exception exception = this.Object_error;
                VoiceChannelPlugin.reportCleanupError(Object_result, exception);
                return;
            case 1:
                Exception exception2 = this.Object_error;
                VoiceChannelPlugin.replySaveError(Object_result, exception2);
                return;
                default:
                Exception exception3 = this.Object_error;
                VoiceChannelPlugin.replySaveFileError(Object_result, exception3);
                return;
        }
    }
}
