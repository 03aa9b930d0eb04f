// Stand-in for the barcode capture library (zxing-android-embedded) internals (bundled library).
package t2;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The capture manager of activity a; d asks for the scanned image to be saved. */
public class n_2 {
    public CaptureActivity a;
    public boolean d;

    /** Finishes the activity, which hands its result back. */
    public void a() {
        a.finish();
    }
}
