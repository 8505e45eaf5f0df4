/*
 * Begins a Sequencer's first step and reports its outcome through the Completable.
 */
package jp.obnotia.sscore.vamp.sequence;

@FunctionalInterface
public interface StartHandler {
    void start(Completable subscription);
}
