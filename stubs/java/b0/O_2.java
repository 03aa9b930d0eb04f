// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package b0;

/** A period; e is its position in the window, in microseconds. */
public class O_2 {
    public long e;
}
