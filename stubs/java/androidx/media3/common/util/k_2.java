// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.common.util;

/** A listener with its event flags. */
public class k_2 {
    public Object a;
    public Flags b;
    public boolean c;
    public boolean d;

    public interface Flags {
        void b(int flag);
    }
}
