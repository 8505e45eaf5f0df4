/* Stand-in for ML Kit text recognition (com.google.mlkit, not served here: 16.0.0 refused): hands on to the Tesseract OCR engine (Debian package tesseract-ocr + tesseract-ocr-eng, run as the "tesseract" command); where that is not installed, it recognizes no text. */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
