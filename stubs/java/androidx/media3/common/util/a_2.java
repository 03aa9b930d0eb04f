// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.common.util;

import android.util.Log;

public final class a_2 {
    private a_2() {}

    /** Throws IllegalStateException unless expression holds. */
    public static void h(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Logs message and throwable as an error. */
    public static void m(String message, Throwable throwable) {
        Log.e("media3", message, throwable);
    }
}
