// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package z0;

/** A seek map. */
public interface y_2 {
    /** Whether seeking is possible. */
    boolean g();

    /** The duration in microseconds. */
    long k();
}
