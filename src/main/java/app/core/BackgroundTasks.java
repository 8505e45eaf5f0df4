/*
 * Runs the invalid-action store's database work off the main thread. Each call creates a fresh
 * TaskRunner, so each task gets its own single-thread executor. A save followed by a check
 * therefore has no guaranteed order. A saved record blocks an action code until a time, and a
 * check reports whether that code is usable.
 */
package app.core;

import android.content.Context;

import storage.InvalidActionDao;
import model.InvalidAction;
import reward.data.InvalidActionInfo;

public abstract class BackgroundTasks {
    public static void initSdk(Context context) {
        final TaskRunner taskRunner = new TaskRunner();
        taskRunner.execute(() -> {
            InvalidActionDao.clear(context);
            return null;
        });
    }

    public static void checkAsync(Context context, String actionCode, TaskRunner.Callback callback) {
        final TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeWithCallback(() -> {
            InvalidAction action = InvalidActionDao.findByCode(context, actionCode);
            // True means no record exists or the record has expired, so the action may proceed;
            // the Boolean reaches the callback on the main thread.
            return action == null || action.isExpired();
        }, callback);
    }

    public static void saveAsync(Context context, String actionCode, InvalidActionInfo info) {
        // Nothing is stored unless the info marks the action invalid; the entity is built here,
        // and only the insert runs in the background.
        if (info == null || !info.isInvalidAction()) { return; }

        final InvalidAction entity = new InvalidAction();
        entity.setActionCode(actionCode);
        entity.setInvalidTill(info.getInvalidTill());

        final TaskRunner taskRunner = new TaskRunner();
        taskRunner.execute(() -> InvalidActionDao.insert(context, entity));
    }
}
