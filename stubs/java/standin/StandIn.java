/* Shared helper of the stand-ins in stubs/java for the outside ad, consent and Firebase SDKs (not part of any SDK). */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Shared by the stand-ins in stubs/java for the outside ad, consent and Firebase SDKs that can't be
 * had here: runs their callbacks on the main looper, in the order a network calls them, makes the
 * plain placeholder view an ad shows in its ad area, and records calls made to analytics-type SDKs.
 */
public final class StandIn {
    /** Whether an ad request is filled. Stays true; only a test's own call sets it otherwise. */
    public static volatile boolean fill = true;
    /** Calls recorded by the analytics/crashlytics stand-ins, as "Class.method: args". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Class<?>, Object> PROCESS_STATE = new HashMap<>();
    private static Object processOwner;

    private StandIn() {}

    /** Runs the steps one after the other on the main looper. */
    public static void post(Runnable... steps) {
        for (Runnable step : steps) {
            MAIN.post(step);
        }
    }

    /** Runs the step on the main looper after the delay; cancel() takes it back. */
    public static void postDelayed(Runnable step, long delayMillis) {
        MAIN.postDelayed(step, delayMillis);
    }

    public static void cancel(Runnable step) {
        MAIN.removeCallbacks(step);
    }

    /**
     * The SDK's state for this run of the app, made on first use: it lives as long as the application
     * object does (a new process, e.g. each test's application, starts without it).
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T perProcess(Class<?> sdk, Supplier<T> make) {
        Object app = android.app.ActivityThread.currentApplication();
        if (app != processOwner) {
            PROCESS_STATE.clear();
            processOwner = app;
        }
        return (T) PROCESS_STATE.computeIfAbsent(sdk, k -> make.get());
    }

    public static void record(String call) {
        calls.add(call);
    }

    /** A plain grey "AD" view of the given size in dp (a size <= 0 fills its parent on that side). */
    public static View placeholder(Context context, int widthDp, int heightDp) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTag("ad-placeholder");
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new FrameLayout.LayoutParams(
                widthDp > 0 ? (int) (widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? (int) (heightDp * density) : ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
