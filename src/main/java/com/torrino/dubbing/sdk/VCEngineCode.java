package com.torrino.dubbing.sdk;

public enum VCEngineCode {
    SUCCESS,
    SERVER_ERROR,
    AUTH_ERROR;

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
