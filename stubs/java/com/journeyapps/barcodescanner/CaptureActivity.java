// Stand-in for the barcode capture library (zxing-android-embedded) internals (bundled library).
package com.journeyapps.barcodescanner;

import android.app.Activity;

/** The activity that scans a barcode and returns it as its result. */
public class CaptureActivity extends Activity {}
