package pl.fenlalia.androidutils.beans;

/**
 * Extras understood by a zxing scanner app started with the SCAN action.
 */
public final class ZxingIntents {

    /**
     * Format names joined with commas into the SCAN_FORMATS extra.
     */
    public static final class BarcodeFormat {
        public static final String QR_CODE = "QR_CODE";
        public static final String CODABAR = "CODABAR";
    }
}
