package com.torrino.dubbing.sdk;

public enum VCEngineStatus {
    IDLE,
    CHECKING,
    PREPARING,
    PREPARED,
    INITIALIZING,
    INITIALIZED,
    STARTED,
    STOPPED,
    RELEASED,
    ERROR,
    CALIBRATING;

    private static final f3.a_2 $ENTRIES;

    static {
        // The entries are built once from values(). getEntries returns that same object on every
        // call.
        $ENTRIES = a.a_2.o(values());
    }

    public static f3.a_2 getEntries() {
        return $ENTRIES;
    }
}
