// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package l0;

import java.util.HashMap;

public class k_2 {
    public Tracker c;

    /** e maps each playlist key to its loader. */
    public static class Tracker {
        public final HashMap<Object, m0.b_2> e = new HashMap<>();
    }
}
