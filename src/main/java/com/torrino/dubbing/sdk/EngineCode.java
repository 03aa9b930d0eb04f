/*
 * Singleton holding two engine codes, SUCCESS as 10000 and UNPREPARED as -10000, readable only
 * through its getters.
 */
package com.torrino.dubbing.sdk;

public final class EngineCode {
    public static final EngineCode INSTANCE = new EngineCode();
    private static final int SUCCESS;
    private static final int UNPREPARED;

    static {
        SUCCESS = 10000;
        UNPREPARED = -10000;
    }

    private EngineCode() {
    }

    public final int getSUCCESS() {
        return SUCCESS;
    }

    public final int getUNPREPARED() {
        return UNPREPARED;
    }
}
