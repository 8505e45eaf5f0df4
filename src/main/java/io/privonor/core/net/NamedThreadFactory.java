package io.privonor.core.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names each thread from a shared counter, so the first three threads are
 * privonor-tll-0, -1 and -2.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCounter = new AtomicInteger(0);

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "privonor-tll-" + this.threadCounter.getAndIncrement());
    }
}
