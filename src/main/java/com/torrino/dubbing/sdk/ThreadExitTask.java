/*
 * Runs one of two actions chosen by taskId: 0 calls VCThread.resetNative, and any other value
 * exits the process with status 0.
 */
package com.torrino.dubbing.sdk;

public final class ThreadExitTask implements Runnable {
    public final int taskId;

    public ThreadExitTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                VCThread.resetNative();
                return;
            default:
                Runtime.getRuntime().exit(0);
        }
    }
}
