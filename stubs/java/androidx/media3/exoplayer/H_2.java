// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

import b0.Q_2;

public class H_2 {
    public Q_2 b;
}
