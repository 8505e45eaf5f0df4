/*
 * Interface with no methods in the sequence package.
 */
package jp.obnotia.sscore.vamp.sequence;

public interface CatchHandler {
}
