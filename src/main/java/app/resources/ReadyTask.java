package app.resources;

import com.torrino.dubbing.sdk.VCThread;

// Runs a deferred action, chosen by kind, on target.
public final class ReadyTask implements Runnable {
    /**
     * Kind 6, the only one, marks the VCThread in target ready.
     */
    public final int kind;
    public final Object target;

    public ReadyTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 6:
                VCThread.markReady((VCThread) this.target);
                return;
            default:
                throw new IllegalStateException("unknown kind " + this.kind);
        }
    }
}
