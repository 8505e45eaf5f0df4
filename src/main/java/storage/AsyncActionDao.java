package storage;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import app.core.TaskRunner;
import model.FailedAction;

/**
 * FailedActionDao off the main thread; each result comes back on the main thread. A failing step
 * is logged by TaskRunner and its callback is skipped.
 */
public abstract class AsyncActionDao {
    public static void countAsync(Context context, Consumer<Long> callback) {
        run(() -> FailedActionDao.count(context), callback);
    }

    public static void clearAsync(Context context) {
        new TaskRunner().execute(() -> FailedActionDao.clear(context));
    }

    public static void encryptAsync(Context context, String actionCode, Date date, Consumer<FailedAction> callback) {
        run(() -> FailedActionDao.seal(context, actionCode, date), callback);
    }

    public static void insertAsync(Context context, FailedAction action, Consumer<Long> callback) {
        run(() -> FailedActionDao.insert(context, action), callback);
    }

    public static void getAllAsync(Context context, Consumer<List<FailedAction>> callback) {
        run(() -> FailedActionDao.getAll(context), callback);
    }

    public static void deleteAsync(Context context, long id) {
        new TaskRunner().execute(() -> FailedActionDao.delete(context, id));
    }

    @SuppressWarnings("unchecked")
    private static <T> void run(Callable<T> task, Consumer<T> callback) {
        new TaskRunner().executeWithCallback(task, result -> callback.accept((T) result));
    }
}
