// Stand-in for Google Play services vision's Barcode, which no registry here serves: only the
// members the app calls.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    /** The code's content as it was read. */
    public String rawValue;
}
