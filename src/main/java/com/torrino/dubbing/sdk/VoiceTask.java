package com.torrino.dubbing.sdk;

public final class VoiceTask implements Runnable {
    public final VCAction action;
    public final VCEngineCallback callback;

    public final VCEngineCode code;
    public final String text;

    public final int taskId;

    public VoiceTask(VCEngineCallback callback, VCAction action, VCEngineCode code, String text, int taskId) {
        this.taskId = taskId;
        this.callback = callback;
        this.action = action;
        this.code = code;
        this.text = text;
    }

    @Override
    public final void run() {
        // Only taskId 0 uses the token-path callback; every other value goes to the fast-path one.
        // Both receive the same four arguments.
        switch (taskId) {
            case 0:
                SetVoiceTokenCallback.dispatchAuthResult(callback, action, code, text);
                return;
            default:
                SetVoiceFastCallback.dispatchAuthResult(callback, action, code, text);
                return;
        }
    }
}
