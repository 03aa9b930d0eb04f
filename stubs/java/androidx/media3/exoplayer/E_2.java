// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

import androidx.media3.common.util.i_2;

public class E_2 implements i_2 {
    public final int a;

    public E_2(int a) {
        this.a = a;
    }

    @Override
    public void a(Object listener) {}
}
