/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core.impl;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** A future that is already done. */
public final class Futures {
    private Futures() {}

    public static <V> ListenableFuture<V> immediateFuture(V value) {
        return new ListenableFuture<V>() {
            public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }

            public boolean cancel(boolean mayInterruptIfRunning) { return false; }

            public boolean isCancelled() { return false; }

            public boolean isDone() { return true; }

            public V get() { return value; }

            public V get(long timeout, TimeUnit unit) { return value; }
        };
    }
}
