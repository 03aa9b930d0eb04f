// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer.audio;

/** The event b of kind c, posted by the dispatcher a. */
public class n_2 implements Runnable {
    public final p_2 a;
    public final M_2 b;
    public final int c;

    public n_2(p_2 a, M_2 b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {}
}
