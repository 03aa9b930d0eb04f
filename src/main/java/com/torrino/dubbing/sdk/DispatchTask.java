/*
 * Wraps one of two deferred calls in a Runnable. The first constructor sets taskId 0, and run then
 * passes the path, thread and function name to VCThread's heartbeat check. The second sets taskId
 * 1, and run hands the int ref, callback and long ref to VCEngine.notifyFileCheckResult.
 */
package com.torrino.dubbing.sdk;

import java.io.Serializable;

import kotlin.jvm.internal.Ref;

public final class DispatchTask implements Runnable {
    public final Serializable input;
    /**
     * state and extra hold different types depending on the constructor, and run casts them back
     * by taskId, so each field must stay paired with its matching id.
     */
    public final Object state;
    public final Object extra;

    public final int taskId;

    public DispatchTask(String path, VCThread thread, String function) {
        taskId = 0;
        this.input = path;
        this.state = thread;
        this.extra = function;
    }

    public DispatchTask(Ref.IntRef request, VCEngineCallback callback, Ref.LongRef result) {
        taskId = 1;
        this.input = request;
        this.extra = callback;
        this.state = result;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                String funcName = (String) extra;
                VCThread.WorkerThreadHandler.checkHeartbeat((String) input, (VCThread) state, funcName);
                break;
            }
            // Any id other than 0 lands here; only the constructors set taskId, so in practice
            // this is 1.
            default: {
                Ref.LongRef result = (Ref.LongRef) state;
                VCEngine.notifyFileCheckResult((Ref.IntRef) input, (VCEngineCallback) extra, result);
                break;
            }
        }

    }
}
