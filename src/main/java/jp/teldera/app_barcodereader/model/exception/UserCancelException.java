/*
 * Checked exception built from a cause, a message, or a fixed default message.
 */
package jp.teldera.app_barcodereader.model.exception;

public class UserCancelException extends Exception {
	public UserCancelException(Exception e){
		super(e);
	}
	public UserCancelException(String s) {
		super( s );
	}
	public UserCancelException() {
		super("user input cancel.");
	}
}
