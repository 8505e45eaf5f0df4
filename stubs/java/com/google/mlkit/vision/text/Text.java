/* Stand-in for ML Kit text recognition (com.google.mlkit, not served here: 16.0.0 refused): hands on to the Tesseract OCR engine (Debian package tesseract-ocr + tesseract-ocr-eng, run as the "tesseract" command); where that is not installed, it recognizes no text. */
package com.google.mlkit.vision.text;

import java.util.List;

public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    public Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final List<Element> elements;

        public Line(List<Element> elements) {
            this.elements = elements;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;

        public Element(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
