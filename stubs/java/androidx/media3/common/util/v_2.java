// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.common.util;

import android.os.Build;

public final class v_2 {
    /** The device's API level. */
    public static final int a_4 = Build.VERSION.SDK_INT;

    private v_2() {}
}
