// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

import b0.Q_2;

import r0.D_2;

/** Playback info: a the timeline, b the period id, d and s positions in microseconds. */
public class g0_2 {
    public Q_2 a;
    public D_2 b;
    public long d;
    public long s;
}
