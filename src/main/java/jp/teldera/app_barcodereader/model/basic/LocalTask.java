/*
 * Serves as a base task whose run does nothing; subclasses override it and may throw.
 */
package jp.teldera.app_barcodereader.model.basic;

public class LocalTask {
	public void run() throws Exception {
	}
}
