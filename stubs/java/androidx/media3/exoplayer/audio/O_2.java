// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer.audio;

public class O_2 {
    public p_2 O0;
}
