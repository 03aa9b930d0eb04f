// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

import androidx.media3.common.util.i_2;

import b0.b0_2;

/** The video size event. */
public class D_2 implements i_2 {
    public final b0_2 a;

    public D_2(b0_2 a) {
        this.a = a;
    }

    @Override
    public void a(Object listener) {}
}
