// Stand-in for the barcode capture library (zxing-android-embedded) internals (bundled library).
package V1;

/** Raw image data a, b wide and c high. */
public class c_2 {
    public byte[] a;
    public int b;
    public int c;
}
