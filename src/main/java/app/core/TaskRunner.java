/*
 * Runs Callables on this instance's single background thread in submission order, optionally
 * handing the result back on the main thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskRunner {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(Object result);
    }

    public void execute(Callable callable) {
        executor.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                // Failures are only logged; the caller receives no signal.
                Log.e("TaskRunner", "Failed to execute task", e);
            }
        });
    }

    public void executeWithCallback(Callable callable, Callback callback) {
        executor.execute(() -> {
            try {
                final Object result = callable.call();
                // Posting to the main looper lets the callback touch UI; if call() throws, the
                // callback never runs.
                mainHandler.post(() -> {
                    callback.onResult(result);
                });
            } catch (Exception e) {
                Log.e("TaskRunner", "Failed to execute task", e);
            }
        });
    }
}
