package io.privonor.core.net;

import java.util.concurrent.Callable;

/**
 * Runs a request on the SDK's io executor and hands its result to the dispatcher there.
 */
public final class AsyncRunner {
    public static AsyncRunner instance;

    public void execute(Callable<Result2> task, ResultDispatcher dispatcher) {
        ExecutorHolder.getExecutorScope().getIo().execute(() -> {
            Result2 result;
            try {
                result = task.call();
            } catch (Exception e) {
                result = new Result2(702, null, new HttpStatusException("HTTP request failed", e, 702));
            }
            dispatcher.log(result);
        });
    }
}
