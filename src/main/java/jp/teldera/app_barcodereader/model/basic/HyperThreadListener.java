/*
 * Callbacks run on the HyperThread worker; the value onIdle returns becomes the argument of its
 * next call.
 */
package jp.teldera.app_barcodereader.model.basic;

public interface HyperThreadListener {
    public void onMessage(Object p) ;
    public Object onIdle(Object p) ;
}
