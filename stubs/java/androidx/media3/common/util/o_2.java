// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.common.util;

public interface o_2 {
    int c();
}
