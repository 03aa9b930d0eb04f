// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

/** A message of type d with payload e for the target a. */
public class j0_2 {
    public Target a;
    public int d;
    public Object e;

    public void b(boolean delivered) {}

    public interface Target {
        void m(int type, Object payload) throws n_2;
    }
}
