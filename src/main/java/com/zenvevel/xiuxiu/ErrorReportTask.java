/*
 * Carries a Flutter result and a caught exception into a Runnable that passes both to one of three
 * VoiceChannelPlugin error reporters: type 0 reports cleanup errors, 1 save errors, and any other
 * value file-save errors.
 */
package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorReportTask implements Runnable {
    public final int type;
    public final MethodChannel.Result result;
    public final Exception error;

    public ErrorReportTask(MethodChannel.Result result, Exception error, int type) {
        this.type = type;
        this.result = result;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                VoiceChannelPlugin.reportCleanupError(result, error);
                return;
            case 1:
                VoiceChannelPlugin.replySaveError(result, error);
                return;
            default:
                VoiceChannelPlugin.replySaveFileError(result, error);
                return;
        }
    }
}
