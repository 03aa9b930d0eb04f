// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package E0;

import androidx.media3.common.util.i_2;
import androidx.media3.exoplayer.h_2;

public class a_2 implements i_2 {
    public final h0.a_2 a;
    public final h_2 b;
    public final int c;

    public a_2(h0.a_2 a, h_2 b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void a(Object listener) {}
}
