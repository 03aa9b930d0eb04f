/*
 * Defers one of five VCEngine static routines on a given engine, chosen by taskId: 0 to 3 map to
 * runEngineTask0 through runEngineTask3, and any other value, negatives included, runs
 * runEngineTask4.
 */
package com.torrino.dubbing.sdk;

public final class VCEngineTask implements Runnable {
    public final VCEngine engine;
    public final int taskId;

    /**
     * Neither argument is checked, and the engine reference goes straight through to the chosen
     * routine.
     */
    public VCEngineTask(VCEngine engine, int taskId) {
        this.taskId = taskId;
        this.engine = engine;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                VCEngine.runEngineTask0(engine);
                return;
            case 1:
                VCEngine.runEngineTask1(engine);
                return;
            case 2:
                VCEngine.runEngineTask2(engine);
                return;
            case 3:
                VCEngine.runEngineTask3(engine);
                return;
            default:
                VCEngine.runEngineTask4(engine);
                return;
        }
    }
}
