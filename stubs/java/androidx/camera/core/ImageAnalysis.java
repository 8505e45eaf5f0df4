/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.camera.core.impl.FileCamera;
import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While the camera is open, hands the analyzer a frame every 100 ms, each only after the one before
 * it was closed (keep-only-latest).
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    static final long FRAME_INTERVAL_MILLIS = 100;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private ScheduledExecutorService timer;
    private volatile boolean frameOut;

    private ImageAnalysis() {}

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        if (isOpen()) onOpen();
    }

    public synchronized void clearAnalyzer() {
        analyzer = null;
        onClose();
    }

    @Override
    synchronized void onOpen() {
        if (analyzer == null || timer != null) return;
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "FileCamera-analysis");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(this::deliver, 0, FRAME_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Override
    synchronized void onClose() {
        if (timer != null) timer.shutdownNow();
        timer = null;
    }

    private void deliver() {
        final Analyzer a;
        final Executor e;
        synchronized (this) {
            a = analyzer;
            e = executor;
        }
        if (a == null || frameOut || !isOpen()) return;
        Bitmap frame = FileCamera.readFrame();
        if (frame == null) return;
        frameOut = true;
        e.execute(() -> a.analyze(new FrameImage(frame, () -> frameOut = false)));
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
