/*
 * Checked exception built from a cause, a message, or a fixed default message.
 */
package jp.teldera.app_barcodereader.model.exception;

public class SocketAbortException extends Exception {
	public SocketAbortException(Exception e) {
		super(e);
	}
	public SocketAbortException(String s) {
		super(s);
	}
	public SocketAbortException() {
		super("socket abort exception.");
	}
}
