// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

import b0.O_2;
import b0.Q_2;

/** A playlist timeline made of the timelines i. */
public class l0_2 extends Q_2 {
    public Q_2[] i;

    @Override
    public boolean p() {
        for (Q_2 timeline : i) {
            if (!timeline.p()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public O_2 g(Object uid, O_2 period) {
        for (Q_2 timeline : i) {
            if (timeline.g(uid, period) != null) {
                return period;
            }
        }
        return null;
    }
}
