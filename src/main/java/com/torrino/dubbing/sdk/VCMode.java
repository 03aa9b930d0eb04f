package com.torrino.dubbing.sdk;

public enum VCMode {
    NORMAL(0),
    Pro(1);

    private static final f3.a_2 $ENTRIES;
    /**
     * Each constant carries a fixed int value, so reordering the constants does not change what
     * getValue returns.
     */
    private final int value;

    static {
        $ENTRIES = a.a_2.o(values());
    }

    private VCMode(int value) {
        this.value = value;
    }

    public static f3.a_2 getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }
}
