/*
 * Two modes, NORMAL and Pro, each carry an int, 0 and 1, which getValue returns wherever an
 * integer is expected.
 */
package com.torrino.dubbing.sdk;

public enum VCMode {
    NORMAL(0),
    Pro(1);

    private static final kotlin.enums.EnumEntries $ENTRIES;
    private final int value;

    static {
        $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    private VCMode(int value) {
        this.value = value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }
}
