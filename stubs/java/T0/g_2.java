// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package T0;

import android.graphics.Typeface;

public interface g_2 {
    void e(Typeface typeface);
}
