/* Stand-in for ML Kit text recognition (com.google.mlkit, not served here: 16.0.0 refused): hands on to the Tesseract OCR engine (Debian package tesseract-ocr + tesseract-ocr-eng, run as the "tesseract" command); where that is not installed, it recognizes no text. */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class TextRecognizer {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TextRecognizer");
        t.setDaemon(true);
        return t;
    });

    TextRecognizer() {}

    /** Recognizes on a worker thread; the listeners hear on the main thread, as with ML Kit. */
    public Task<Text> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> recognize(image.getBitmapInternal()));
    }

    private static Text recognize(Bitmap bitmap) throws Exception {
        List<Text.TextBlock> blocks = new ArrayList<>();
        if (bitmap == null) return new Text("", blocks);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        File png = File.createTempFile("ocr", ".png");
        try {
            ImageIO.write(image, "png", png);
            Process process;
            try {
                process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng", "tsv")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            } catch (java.io.IOException noTesseract) {
                return new Text("", blocks);
            }
            // tsv: level page block par line word left top width height conf text; level 5 is a word
            Map<String, Map<String, List<Text.Element>>> byBlock = new LinkedHashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = in.readLine()) != null) {
                    String[] c = row.split("\t", -1);
                    if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty()) continue;
                    byBlock.computeIfAbsent(c[2], k -> new LinkedHashMap<>())
                            .computeIfAbsent(c[3] + "/" + c[4], k -> new ArrayList<>()).add(new Text.Element(c[11].trim()));
                }
            }
            process.waitFor(60, TimeUnit.SECONDS);
            StringBuilder all = new StringBuilder();
            for (Map<String, List<Text.Element>> lines : byBlock.values()) {
                List<Text.Line> blockLines = new ArrayList<>();
                for (List<Text.Element> elements : lines.values()) {
                    blockLines.add(new Text.Line(elements));
                    StringBuilder line = new StringBuilder();
                    for (Text.Element e : elements) line.append(line.length() > 0 ? " " : "").append(e.getText());
                    all.append(all.length() > 0 ? "\n" : "").append(line);
                }
                blocks.add(new Text.TextBlock(blockLines));
            }
            return new Text(all.toString(), blocks);
        } finally {
            png.delete();
        }
    }
}
