/*
 * Lists eight voice-conversion actions, SET_VOICE through STOP, and getEntries returns them in
 * declaration order.
 */
package com.torrino.dubbing.sdk;

public enum VCAction {
    SET_VOICE,
    LOGIN,
    PREPARE,
    INITIALIZE,
    CHECK_FILE,
    PRO_CALIBRATION,
    START,
    STOP;

    private static final kotlin.enums.EnumEntries $ENTRIES;

    static {
        $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
