package io.privonor.core.net;

import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class IdleCheckTask
        extends TimerTask {
    public IdleCheckTask(WebViewSession owner) {
        this.owner = owner;
    }

    public final WebViewSession owner;
    @Override
    public final void run() {
        ThreadPoolExecutor requestQueueExecutor;
        try {
            requestQueueExecutor = RequestQueueProvider.executor;
            boolean queueIsEmpty = requestQueueExecutor.getQueue().isEmpty();
            // Idle means nothing is queued and no worker is running. Only then does onIdle fire
            // and pendingTask stay untouched.
            if (queueIsEmpty) {
                int activeCount = requestQueueExecutor.getActiveCount();
                if (activeCount <= 0) {
                    owner.onIdle();
                    owner.idleCheckTask.set(null);
                    return;
                }
            }
            owner.pendingTask.set(null);
            owner.idleCheckTask.set(null);
        } finally {
            // Waiters on owner.lock are woken on every path, including when an exception is
            // thrown.
            final Object lock = owner.lock;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
