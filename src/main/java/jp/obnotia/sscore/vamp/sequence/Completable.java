/*
 * Callback that a step calls with its Result, either a value or an error, to continue the
 * sequence.
 */
package jp.obnotia.sscore.vamp.sequence;

import jp.obnotia.sscore.vamp.type.Result;

@FunctionalInterface
public interface Completable {
    void complete(Result<Object, Throwable> result);
}
