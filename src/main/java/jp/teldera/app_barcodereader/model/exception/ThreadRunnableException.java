/*
 * Checked exception wrapping a cause or a message; it has no default message.
 */
package jp.teldera.app_barcodereader.model.exception;

public class ThreadRunnableException extends Exception {
	public ThreadRunnableException(Exception e) {
		super(e);
	}
	public ThreadRunnableException(String s) {
		super(s);
	}
}
