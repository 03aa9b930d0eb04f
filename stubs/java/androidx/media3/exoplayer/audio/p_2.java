// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer.audio;

import android.os.Handler;

import androidx.media3.exoplayer.F_2;

/** An event dispatcher posting to a, for the listener b. */
public class p_2 {
    public Handler a;
    public F_2 b;
}
