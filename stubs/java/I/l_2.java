// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package I;

import e.k_2;
import e.t_2;

/** A lifecycle observer of kind a for the callback b of the activity c. */
public class l_2 {
    public final int a;
    public final t_2 b;
    public final k_2 c;

    public l_2(int a, t_2 b, k_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
