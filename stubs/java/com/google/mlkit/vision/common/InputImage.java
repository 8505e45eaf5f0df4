/* Stand-in for ML Kit text recognition (com.google.mlkit, not served here: 16.0.0 refused): hands on to the Tesseract OCR engine (Debian package tesseract-ocr + tesseract-ocr-eng, run as the "tesseract" command); where that is not installed, it recognizes no text. */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
