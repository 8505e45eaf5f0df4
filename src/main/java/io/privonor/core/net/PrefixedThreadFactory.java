/*
 * Wraps the default thread factory and renames each thread it creates as the prefix, then "-th-",
 * then a counter.
 */
package io.privonor.core.net;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PrefixedThreadFactory implements ThreadFactory {

    public final String namePrefix;
    public final ThreadFactory delegate;
    public final AtomicInteger threadCount;

    public PrefixedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        delegate = Executors.defaultThreadFactory();
        threadCount = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = delegate.newThread(r);
        // incrementAndGet starts numbering at 1 and keeps names distinct across concurrent calls.
        // The prefix "io" yields "io-th-1", then "io-th-2".
        thread.setName(namePrefix + "-th-" + threadCount.incrementAndGet());

        return thread;
    }
}
