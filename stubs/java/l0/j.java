// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package l0;

/** A track; n is the key of its loader. */
public class j {
    public Object n;
}
