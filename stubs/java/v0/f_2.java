// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package v0;

public interface f_2 {
    void a(int state);
}
