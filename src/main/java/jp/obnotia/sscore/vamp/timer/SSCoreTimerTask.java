/*
 * Wraps a TimerTask so that the Timer runs a fresh wrapper object each time. This lets the same
 * task be passed to schedule again, because a Timer rejects a task instance that was already
 * scheduled.
 */
package jp.obnotia.sscore.vamp.timer;

import java.util.TimerTask;

@SuppressWarnings("Convert2Lambda")
class SSCoreTimerTask extends TimerTask {
    public final Runnable delegate;

    public SSCoreTimerTask(final TimerTask task) {
        this.delegate = task;
    }

    @Override
    public final void run() {
        this.delegate.run();
    }
}
