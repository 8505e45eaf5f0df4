/*
 * Checked exception with a fixed default message or a caller-supplied one.
 */
package jp.teldera.app_barcodereader.model.exception;

public class ServerForceMessageException extends Exception {
	public ServerForceMessageException() {
		super("force server message exception");
	}
	public ServerForceMessageException(String msg){
		super(msg);
	}
}
