/*
 * Singleton holding two process-wide debug flags, which can be set together through debug or one
 * at a time through the $sdk_release accessors. The message methods d, e and transformD each
 * reject a null message through Kotlin's Intrinsics, which throws and names the parameter "msg".
 */
package com.torrino.dubbing.sdk.util;

import kotlin.jvm.internal.Intrinsics;

public final class VCLog {
    public static final VCLog INSTANCE;
    private static final String TAG;
    /**
     * These flags are static, not per instance, so every caller of INSTANCE reads and writes the
     * same two values.
     */
    private static boolean debug;
    private static boolean transformDebug;

    static {
        INSTANCE = new VCLog();
        TAG = "VCEngine";
    }

    private VCLog() {
    }

    /**
     * Overwrites both flags at once; to change only one, pass the current value of the other.
     */
    public final void debug(boolean debug, boolean tDebug) {
        VCLog.debug = debug;
        transformDebug = tDebug;
    }

    public final boolean getDebug$sdk_release() {
        return debug;
    }

    public final boolean getTransformDebug$sdk_release() {
        return transformDebug;
    }

    public final void setDebug$sdk_release(boolean enabled) {
        debug = enabled;
    }

    public final void setTransformDebug$sdk_release(boolean enabled) {
        transformDebug = enabled;
    }

    /**
     * The static form that Kotlin callers use; it hands on to d$sdk_release.
     */
    public static void d(String message) {
        INSTANCE.d$sdk_release(message);
    }

    /**
     * Rejects a null message before doing anything else; the static d(String) forwards here, so it
     * fails the same way.
     */
    public final void d$sdk_release(String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
    }

    public final void e$sdk_release(String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
    }

    public final void transformD$sdk_release(String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
    }
}
