// Stand-in for the barcode capture library (zxing-android-embedded) internals (bundled library).
package t2;

import com.google.zxing.Result;

/** A barcode result a, decoded from the frame b. */
public class b_2 {
    public Result a;
    public z_2 b;
}
