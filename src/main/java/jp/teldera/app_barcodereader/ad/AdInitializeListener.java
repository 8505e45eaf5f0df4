/*
 * Single-method callback interface whose onComplete signals finished ad initialization.
 */
package jp.teldera.app_barcodereader.ad;

/**
 * 広告初期化のリスナ
 */
public interface AdInitializeListener {
    abstract void onComplete();
}
