/*
 * Dispatches a stored callback to one of nineteen static handlers chosen by taskId. Values 0
 * through 15 go to VCEngine, 16 and 17 go to EngineDownloadCallback, and any other value goes to
 * EngineThreadCallback. Each branch passes the same callback and returns right after its call, so
 * exactly one handler runs each time.
 */
package com.torrino.dubbing.sdk;

public final class VCEngineCallbackTask implements Runnable {
    public final VCEngineCallback callback;
    public final int taskId;

    /**
     * The id is stored without a range check, so any value outside 0..17, negatives included,
     * reaches the default branch.
     */
    public VCEngineCallbackTask(VCEngineCallback callback, int taskId) {
        this.taskId = taskId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                VCEngine.runCallbackTask0(callback);
                return;
            case 1:
                VCEngine.runCallbackTask1(callback);
                return;
            case 2:
                VCEngine.runCallbackTask2(callback);
                return;
            case 3:
                VCEngine.runCallbackTask3(callback);
                return;
            case 4:
                VCEngine.runCallbackTask4(callback);
                return;
            case 5:
                VCEngine.runCallbackTask5(callback);
                return;
            case 6:
                VCEngine.runCallbackTask6(callback);
                return;
            case 7:
                VCEngine.runCallbackTask7(callback);
                return;
            case 8:
                VCEngine.runCallbackTask8(callback);
                return;
            case 9:
                VCEngine.runCallbackTask9(callback);
                return;
            case 10:
                VCEngine.runCallbackTask10(callback);
                return;
            case 11:
                VCEngine.runCallbackTask11(callback);
                return;
            case 12:
                VCEngine.runCallbackTask12(callback);
                return;
            case 13:
                VCEngine.runCallbackTask13(callback);
                return;
            case 14:
                VCEngine.runCallbackTask14(callback);
                return;
            case 15:
                VCEngine.runCallbackTask15(callback);
                return;
            // Ids 16 and 17 switch to a different owner class even though the runCallbackTask
            // numbering continues from VCEngine's.
            case 16:
                EngineDownloadCallback.runCallbackTask16(callback);
                return;
            case 17:
                EngineDownloadCallback.runCallbackTask17(callback);
                return;
            // The default catches 18 and every out-of-range id; for example, taskId 42 or -1 both
            // run runCallbackTask18.
            default:
                EngineThreadCallback.runCallbackTask18(callback);
                return;
        }
    }
}
