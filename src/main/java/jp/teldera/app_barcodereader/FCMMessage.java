/*
 * Plain holder for the fields FCMParser reads from a message's data payload.
 */
package jp.teldera.app_barcodereader;

public class FCMMessage {
	public String messagekey;
	public int badge;
	public String caption;
	public String iconitId;
	public String decode_iconitId;
	public String iconType;
	public String message;
}
