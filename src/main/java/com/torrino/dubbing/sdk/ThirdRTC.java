/*
 * Lists three real-time communication providers, and getEntries returns them as an EnumEntries
 * list.
 */
package com.torrino.dubbing.sdk;

public enum ThirdRTC {
    TENCENT,
    AGORA,
    ZEGO;

    private static final kotlin.enums.EnumEntries $ENTRIES;

    static {
        $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
