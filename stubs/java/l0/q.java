// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package l0;

public class q {
    public X1.b_2 d;
}
