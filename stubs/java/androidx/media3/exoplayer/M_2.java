// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

/** A playback info update: a operations acknowledged, d the discontinuity reason when c is set. */
public class M_2 {
    public int a;
    public boolean c;
    public int d;
    public Object e;
}
