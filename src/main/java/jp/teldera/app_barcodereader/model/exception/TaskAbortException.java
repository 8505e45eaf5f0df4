/*
 * Checked exception built from a cause, a message, or a fixed default message.
 */
package jp.teldera.app_barcodereader.model.exception;

public class TaskAbortException extends Exception {
	public TaskAbortException(Exception e) {
		super(e);
	}

	public TaskAbortException(String msg) {
		super(msg);
	}

	public TaskAbortException() {
		super("task abort exception");
	}
}
