// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package r0;

import java.util.Objects;

/** A media period id: the period uid a, and the ad group it plays, -1 for none. */
public final class D_2 {
    public final Object a;
    public final int adGroupIndex;

    public D_2(Object a, int adGroupIndex) {
        this.a = a;
        this.adGroupIndex = adGroupIndex;
    }

    /** Whether the period is an ad. */
    public boolean b() {
        return adGroupIndex != -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof D_2 && a.equals(((D_2) o).a) && adGroupIndex == ((D_2) o).adGroupIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, adGroupIndex);
    }
}
