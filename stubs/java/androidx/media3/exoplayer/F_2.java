// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

public class F_2 {
    public I_2 a;
}
