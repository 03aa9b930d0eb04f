package com.torrino.dubbing.sdk;

import android.os.Handler;

import app.resources.DispatchRunnable;

/**
 * The engine's VCThreadCallback, set in its constructor. Calibration results come from the VC
 * thread and heartbeat failures from its heartbeat thread; both are posted to the engine's callback.
 */
public final class EngineThreadCallback implements VCThread.VCThreadCallback {
    private final VCEngine engine;

    private VCEngineStatus oldStatus;

    EngineThreadCallback(VCEngine engine) {
        this.engine = engine;
    }

    public static void notifyProCalibrationFail(VCEngineCallback cb, String msg) {
        cb.onActionResult(VCAction.PRO_CALIBRATION,
                VCEngineCode.SERVER_ERROR, msg);
    }

    static void runCallbackTask18(VCEngineCallback cb) {
        cb.onActionResult(VCAction.LOGIN, VCEngineCode.AUTH_ERROR,
                "login expired");
    }

    @Override
    public void onProCalibrationStart() {
        oldStatus = engine.mStatus;
        engine.mStatus = VCEngineStatus.CALIBRATING;
    }

    @Override
    public void onProCalibrationSuccess(final float intonation, final float pitch) {
        // setMode runs before the result is posted, so a listener reading getMode()
        // already sees Pro, provided the native call accepted it.
        engine.setMode(VCMode.Pro, intonation, pitch);
        VCEngineCallback cb = engine.callback;
        Handler handler = engine.mainHandler;
        if (cb != null && handler != null) {
            handler.post(() -> cb.onActionResult(VCAction.PRO_CALIBRATION,
                    VCEngineCode.SUCCESS,
                    "{\"intonation\": " + intonation + ", \"pitch\": " + pitch + "}"));
        }
        // The saved status is restored only while calibration is still the current state,
        // so a status set in the meantime, such as RELEASED from releaseEngine, is not
        // overwritten. oldStatus stays null until a calibration has started.
        if (engine.mStatus == VCEngineStatus.CALIBRATING) {
            if (oldStatus != null) {
                engine.mStatus = oldStatus;
            }
        }
    }

    @Override
    public void onProCalibrationFail(final String msg) {
        VCEngineCallback cb = engine.callback;
        Handler handler = engine.mainHandler;
        if (cb != null && handler != null) {
            handler.post(new DispatchRunnable(16, cb, msg));
        }
        if (engine.mStatus == VCEngineStatus.CALIBRATING) {
            if (oldStatus != null) {
                engine.mStatus = oldStatus;
            }
        }

    }

    @Override
    public void onHeartbeatError() {
        VCEngineCallback cb = engine.callback;
        Handler handler = engine.mainHandler;
        // A heartbeat failure releases the engine, moving it to RELEASED and dropping its
        // callback and main handler. The release removes every pending message, so the answer is
        // posted after it, through the callback and handler taken before.
        engine.releaseEngine();
        if (cb != null && handler != null) {
            handler.post(new VCEngineCallbackTask(cb, 18));
        }
    }
}
