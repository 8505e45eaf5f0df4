/*
 * Integer codes for readable barcode kinds: QR, JAN, EAN, or ALL.
 */
package jp.teldera.app_barcodereader.model.camera;

public class ReadableType {
	public static final int QR = 1000;
	public static final int JAN = 1001;
	public static final int EAN = 1002;
	public static final int ALL = 9999;
}
