// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package E2;

import W2.k_2;

public class a_2 {
    public final k_2 a;
    public final int b;

    public a_2(k_2 a, int b) {
        this.a = a;
        this.b = b;
    }
}
