/*
 * Runs one TimerTask after a delay, creating a new java.util.Timer on each schedule call. It keeps
 * the timer and a wrapping task so that cancel can stop them, and scheduling again cancels any
 * pending run first.
 */
package jp.obnotia.sscore.vamp.timer;

import java.util.Timer;
import java.util.TimerTask;

import jp.obnotia.sscore.vamp.type.Optional;

@SuppressWarnings("unused")
public final class SSCoreTimer implements SSCoreSchedulable {
    public Optional<Timer> timer = Optional.empty();
    public Optional<TimerTask> task = Optional.empty();

    /**
     * delay is in milliseconds; Timer.schedule throws IllegalArgumentException for a negative
     * delay.
     */
    public final void schedule(final TimerTask task, final long delay) {
        this.cancel();

        final SSCoreTimerTask delegate = new SSCoreTimerTask(task);
        final Timer timer = new Timer();

        this.task = Optional.of(delegate);
        this.timer = Optional.of(timer);

        timer.schedule(delegate, delay);
    }

    /**
     * Each field is cleared only when present; NotPresentException for an absent one is ignored,
     * so calling cancel again or before any schedule does nothing.
     */
    public final void cancel() {
        try {
            this.timer.getOrThrow().cancel();
            this.timer = Optional.empty();
        } catch (Optional.NotPresentException ignored) {}

        try {
            this.task.getOrThrow().cancel();
            this.task = Optional.empty();
        } catch (Optional.NotPresentException ignored) {}
    }
}
