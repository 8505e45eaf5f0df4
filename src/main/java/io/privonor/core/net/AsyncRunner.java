package io.privonor.core.net;

import java.util.concurrent.Callable;

/**
 * Runs a request on the SDK's io executor and hands its result to the dispatcher there.
 */
public final class AsyncRunner {
    public static AsyncRunner instance;

    public void execute(Callable<HttpResult> task, ResultDispatcher dispatcher) {
        ExecutorHolder.getExecutorScope().getIo().execute(() -> {
            HttpResult result;
            try {
                result = task.call();
            } catch (Exception e) {
                result = new HttpResult(702, null, new HttpStatusException("HTTP request failed", e, 702));
            }
            dispatcher.log(result);
        });
    }
}
