// Stand-in for the barcode capture library (zxing-android-embedded) internals (bundled library).
package t0;

public class c_2 {
    public Object b;
}
