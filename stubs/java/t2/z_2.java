// Stand-in for the barcode capture library (zxing-android-embedded) internals (bundled library).
package t2;

/** A camera frame: a the image, b its ImageFormat, c its rotation in degrees. */
public class z_2 {
    public V1.c_2 a;
    public int b;
    public int c;
}
