/*
 * Holds running transform timing figures in milliseconds, which outside code sets and reads
 * through the accessors. Subclasses supply onState, and VCThread calls it after it updates the
 * figures for each timed transform. reset() zeroes every figure, including the start mark that
 * start() sets.
 */
package com.torrino.dubbing.sdk;

public abstract class TransformDebugHelper {
    private long count;
    private long currentTime;
    private long maxTime;
    private long minTime;
    /**
     * Counts chunks that VCThread judged silent and did not send to the engine.
     */
    private long noSpeech;
    private long startTime;
    private long total;

    public final long getCount() {
        return this.count;
    }

    public final long getCurrentTime() {
        return this.currentTime;
    }

    public final long getMaxTime() {
        return this.maxTime;
    }

    public final long getMinTime() {
        return this.minTime;
    }

    public final long getNoSpeech() {
        return this.noSpeech;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getTotal() {
        return this.total;
    }

    public abstract void onState();

    public final void reset() {
        this.maxTime = 0L;
        this.minTime = 0L;
        this.total = 0L;
        this.count = 0L;
        this.currentTime = 0L;
        this.startTime = 0L;
        this.noSpeech = 0L;
    }

    public final void setCount(long count) {
        this.count = count;
    }

    public final void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public final void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public final void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public final void setNoSpeech(long noSpeech) {
        this.noSpeech = noSpeech;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setTotal(long total) {
        this.total = total;
    }

    /**
     * A startTime of 0 means not started, so only the first call after construction or reset()
     * stores the wall-clock time.
     */
    public final void start() {
        if(this.startTime == 0L) {
            this.startTime = System.currentTimeMillis();
        }
    }
}
