/*
 * Turns a model download's progress, failure and completion into engine status changes and answers
 * posted on the engine's main handler. A failure returns the engine to IDLE, and completion moves
 * it to PREPARED. Each status change happens even when no callback or handler is set; only the
 * posting is guarded.
 */
package com.torrino.dubbing.sdk;

import android.os.Handler;

import com.torrino.dubbing.sdk.util.DownloadCallback;
import com.torrino.dubbing.sdk.util.VCLog;

/**
 * The engine's DownloadCallback, registered in its constructor. The download's outcome sets the
 * engine's status and is posted to its callback.
 */
final class EngineDownloadCallback implements DownloadCallback {
    private final VCEngine engine;

    EngineDownloadCallback(VCEngine engine) {
        this.engine = engine;
    }

    static void runCallbackTask16(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PREPARE, VCEngineCode.SERVER_ERROR,
                "download error");
    }

    static void runCallbackTask17(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PREPARE, VCEngineCode.SUCCESS, null);
    }

    @Override
    public void onDownload(int percent, int current, int total) {
        VCEngineCallback cb = engine.callback;
        Handler handler = engine.mainHandler;
        // The callback and handler are read once into locals, so the null check and the post use
        // the same values even if the engine clears its fields meanwhile.
        if (cb != null && handler != null) {
            // Progress values are forwarded unchanged, one post per report.
            handler.post(() -> cb.onDownload(percent, current, total));
        }
    }
    @Override
    public void onError() {
        // The status is set before the post, so by the time the answer runs on the main thread the
        // engine already reports IDLE.
        engine.mStatus = VCEngineStatus.IDLE;
        VCEngineCallback cb = engine.callback;
        Handler handler = engine.mainHandler;
        if (cb != null && handler != null) {
            handler.post(new VCEngineCallbackTask(cb, 16));
        }
    }
    @Override
    public void onComplete() {
        VCLog.INSTANCE.d$sdk_release("engine prepared");
        engine.mStatus = VCEngineStatus.PREPARED;
        VCEngineCallback cb = engine.callback;
        Handler handler = engine.mainHandler;
        if (cb != null && handler != null) {
            handler.post(new VCEngineCallbackTask(cb, 17));
        }
    }
}
