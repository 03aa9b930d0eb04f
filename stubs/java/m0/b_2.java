// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package m0;

import android.net.Uri;

/** A media loader. */
public class b_2 {
    public boolean j;

    public void e(boolean allowDeferred) {}

    public void f(Uri uri) {}
}
