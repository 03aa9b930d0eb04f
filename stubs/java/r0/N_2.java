// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package r0;

import z0.y_2;

/** An extractor holder; h hears of a new seek map. */
public class N_2 {
    public M0.b_2 t;
    public y_2 B;
    public long C;
    public boolean D;
    public int E;
    public boolean I;
    public boolean x;
    public Listener h;

    public void y() {}

    public interface Listener {
        void u(boolean seekable, boolean live, long durationUs);
    }
}
