// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package h0;

import androidx.media3.common.util.i_2;

import r0.D_2;

/** An analytics collector; e.e is the period being read. */
public abstract class c_2 {
    public Queue e;

    public abstract a_2 I(D_2 periodId);

    public abstract void L(a_2 eventTime, int eventFlag, i_2 event);

    public static class Queue {
        public Object e;
    }
}
