/*
 * Runs a later Sequencer step with the previous step's value and a continuation.
 */
package jp.obnotia.sscore.vamp.sequence;

import jp.obnotia.sscore.vamp.type.Optional;

@FunctionalInterface
public interface ThenHandler {
    void run(Optional<Object> lastValue, Completable subscription);
}
