/*
 * Checked exception carrying only a fixed message about a missing network.
 */
package jp.teldera.app_barcodereader.model.exception;

public class NetworkNotFoundException extends Exception {
	public NetworkNotFoundException() {
		super("network not found exception");
	}
}
