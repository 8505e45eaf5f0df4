/*
 * Runs a queue of asynchronous steps one after another. Each step gets the previous step's value
 * and a Completable to call when it is done. The constructor queues the start handler as the first
 * step, and then appends more. proceed removes the head step and runs it with a callback that
 * calls proceed again with that step's Result, so the chain moves forward only when each step
 * reports back. An empty queue, or an error result after clearSteps empties it, hands the result
 * to the subscription.
 */
package jp.obnotia.sscore.vamp.sequence;

import java.util.ArrayList;

import jp.obnotia.sscore.vamp.type.Optional;
import jp.obnotia.sscore.vamp.type.Result;

/**
 * Runs asynchronous steps in sequence.
 */
@SuppressWarnings("unused")
public final class Sequencer {

    /**
     * The head is the next step to run; steps are removed as they run, so a Sequencer's steps run
     * only once.
     */
    public final ArrayList<Step> steps = new ArrayList<>();

    public Sequencer(final StartHandler handler) {
        Step step = new Step();
        // The start handler ignores the incoming value.
        step.handler = (Optional<Object> voidValue, Completable subscription) -> handler.start(subscription);

        this.steps.add(step);
    }

    public static final class Step {
        public ThenHandler handler;
    }

    /**
     * Removes the head step and recurses until the list is empty, then returns null; each step
     * adds one level of stack depth.
     */
    public final Step clearSteps() {
        if (this.steps.isEmpty()) {
            return null;
        }

        final Step step = this.steps.remove(0);
        return this.clearSteps();
    }

    /**
     * Returns this so calls can be chained; a step added after proceed has run out of steps is not
     * picked up.
     */
    public final Sequencer then(final ThenHandler handler) {
        final Step step = new Step();
        step.handler = handler;

        this.steps.add(step);

        return this;
    }

    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    @SuppressWarnings({"PatternVariableCanBeUsed", "Convert2Lambda"})
    public void proceed(final Completable subscription, final Result<Object, Throwable> result) {
        if (result.error.isEmpty()) {
            Step step = null;

            if (!this.steps.isEmpty()) {
                step = this.steps.remove(0);
            }

            if (step != null) {
                if (!assertionsOff && (step.handler == null)) {
                    throw new AssertionError();
                }

                // Gets an empty value when the previous step succeeded with null.
                step.handler.run(result.value, new Completable() {
                    @Override
                    public void complete(final Result<Object, Throwable> result) {
                        Sequencer.this.proceed(subscription, result);
                    }
                });
            } else if (subscription != null) {
                // With a null subscription, the final result is dropped.
                subscription.complete(result);
            }
        } else {
            // Any error result removes all queued steps, so the remaining steps are skipped.
            Step finallySteps = this.clearSteps();
            if (finallySteps != null) {
                if (!assertionsOff) {
                    throw new AssertionError();
                }

                final Throwable error = result.error.get();
                final Completable next = nextResult -> this.proceed(subscription, nextResult);
                throw null;
            } else if (subscription != null) {
                subscription.complete(result);
            }
        }
    }
}
