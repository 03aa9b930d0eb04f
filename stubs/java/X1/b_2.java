// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package X1;

public class b_2 {
    public Object b;
}
