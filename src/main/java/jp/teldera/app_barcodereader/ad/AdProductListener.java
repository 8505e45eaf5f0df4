/*
 * Owner's yes/no answers on rebuilding a destroyed ad; rotation defaults to no.
 */
package jp.teldera.app_barcodereader.ad;

/**
 * 広告のリスナ
 */
public interface AdProductListener {
    abstract boolean recreate(); //移動時破棄/再生成
    default boolean rotate() { return false; } //ローテーション
}
