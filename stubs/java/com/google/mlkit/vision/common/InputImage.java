/* Stand-in for ML Kit text recognition (com.google.mlkit, not served here: 16.0.0 refused): hands on to the Tesseract OCR engine (Debian package tesseract-ocr + tesseract-ocr-eng, run as the "tesseract" command); where that is not installed, it recognizes no text. */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
