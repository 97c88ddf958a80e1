// Stand-in for budiyev code-scanner 2.x (com.budiyev.android.codescanner, not served). There is no
// camera here: the device's part is played by scan(text), which hands a decoded QR text to the
// scanner whose preview is running, as the camera's decoder would.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CodeScanner {
    private static CodeScanner previewing;

    private final CodeScannerView view;
    private DecodeCallback decodeCallback;
    private int zoom;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void startPreview() {
        previewing = this;
    }

    public void releaseResources() {
        if (previewing == this) previewing = null;
    }

    /** The device side: delivers a decoded text; false when no preview is running. */
    public static boolean scan(String text) {
        CodeScanner scanner = previewing;
        if (scanner == null || scanner.decodeCallback == null) return false;
        scanner.decodeCallback.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}
