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
        // Only taskId 0 uses the $4 handler; every other value goes to $5. Both receive the same
        // four arguments.
        switch (taskId) {
            case 0:
                VCEngine$setVoice$4.dispatchAuthResult(callback, action, code, text);
                return;
            default:
                VCEngine$setVoice$5.dispatchAuthResult(callback, action, code, text);
                return;
        }
    }
}
