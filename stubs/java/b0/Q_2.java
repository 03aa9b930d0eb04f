// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package b0;

/** A timeline. */
public abstract class Q_2 {
    /** Whether the timeline is empty. */
    public abstract boolean p();

    /** Fills period for the period with uid and returns it, or returns null if there is none. */
    public abstract O_2 g(Object uid, O_2 period);
}
