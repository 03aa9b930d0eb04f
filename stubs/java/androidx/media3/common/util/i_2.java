// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.common.util;

/** An event handed to each listener. */
public interface i_2 {
    void a(Object listener);
}
