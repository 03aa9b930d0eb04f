/*
 * Handles the outcome of setting a voice. Every result clears the engine's isSetVoice flag and is
 * posted to the engine callback as a VoiceTask with kind 0.
 */
package com.torrino.dubbing.sdk;

import com.torrino.dubbing.sdk.util.AuthCallback;
import com.torrino.dubbing.sdk.util.VCLog;

/**
 * setVoice's AuthCallback in the token path, where the speaker is set through the server.
 */
final class SetVoiceTokenCallback implements AuthCallback {
    private final VCEngine engine;
    private final VCVoice voice;

    SetVoiceTokenCallback(VCEngine engine, VCVoice voice) {
        this.engine = engine;
        this.voice = voice;
    }

    static void dispatchAuthResult(VCEngineCallback cb, VCAction action, VCEngineCode code, String msg) {
        cb.onActionResult(action, code, msg);
    }

    @Override
    public void onAuthResult(VCAction action, VCEngineCode code, String msg) {
        engine.isSetVoice = false;
        // A null msg is logged as an empty string.
        VCLog.INSTANCE.d$sdk_release("setVoice: " + voice.getId() + "," + voice.getName() + " result: " + code + " " + (msg == null ? "" : msg));
        if (code == VCEngineCode.SUCCESS) {
            // On success the voice becomes current and the VC thread's heartbeat starts with the
            // engine's token; other codes leave the current voice as it was.
            engine.currentVoice = voice;
            engine.vcThread.startHeartbeat(engine.mToken);
        }

        if (engine.callback != null && engine.mainHandler != null) {
            VCEngineCallback cb = engine.callback;
            engine.mainHandler.post(new VoiceTask(cb, action, code, msg, 0));
        }
    }
}
