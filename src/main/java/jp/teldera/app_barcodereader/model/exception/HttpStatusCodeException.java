/*
 * Checked exception whose message reports the HTTP status code it was given.
 */
package jp.teldera.app_barcodereader.model.exception;

public class HttpStatusCodeException extends Exception {
	public HttpStatusCodeException(int status) {
		super("http status code is " + status);
	}
}
