// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package B0;

import z0.y_2;

/** A seek map that can't seek, of the given duration. */
public class b_2 implements y_2 {
    private final long durationUs;

    public b_2(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public long k() {
        return durationUs;
    }
}
