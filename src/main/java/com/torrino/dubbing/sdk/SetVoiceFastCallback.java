/*
 * Handles the result of setting a voice without a token: it clears the engine's isSetVoice flag,
 * logs the outcome, makes the voice current only on success, and posts the result to the engine's
 * callback on its main handler.
 */
package com.torrino.dubbing.sdk;

import com.torrino.dubbing.sdk.util.AuthCallback;
import com.torrino.dubbing.sdk.util.VCLog;

/**
 * setVoice's AuthCallback in the fast path, for an engine without a token.
 */
final class SetVoiceFastCallback implements AuthCallback {
    private final VCEngine engine;
    private final VCVoice voice;

    SetVoiceFastCallback(VCEngine engine, VCVoice voice) {
        this.engine = engine;
        this.voice = voice;
    }

    static void dispatchAuthResult(VCEngineCallback cb, VCAction action, VCEngineCode code, String msg) {
        cb.onActionResult(action, code, msg);
    }

    @Override
    public void onAuthResult(VCAction action, VCEngineCode code, String msg) {
        engine.isSetVoice = false;
        VCLog.INSTANCE.d$sdk_release("setVoice: " + voice.getId() + "," + voice.getName() + " result: " + code + " " + (msg == null ? "" : msg));
        // Unlike the token path, success here starts no heartbeat.
        if (code == VCEngineCode.SUCCESS) {
            engine.currentVoice = voice;
        }

        // With no callback or handler, such as after a release, the result is not posted.
        if (engine.callback != null && engine.mainHandler != null) {
            VCEngineCallback cb = engine.callback;
            engine.mainHandler.post(new VoiceTask(cb, action, code, msg, 1));
        }
    }
}
