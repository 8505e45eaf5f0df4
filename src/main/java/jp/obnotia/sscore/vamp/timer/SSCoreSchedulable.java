/*
 * Interface with no methods, implemented by SSCoreTimer.
 */
package jp.obnotia.sscore.vamp.timer;

@SuppressWarnings({"unused", "EmptyMethod"})
public interface SSCoreSchedulable {
}
