package com.torrino.dubbing.sdk;

public enum VCAction {
    SET_VOICE,
    LOGIN,
    PREPARE,
    INITIALIZE,
    CHECK_FILE,
    PRO_CALIBRATION;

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
