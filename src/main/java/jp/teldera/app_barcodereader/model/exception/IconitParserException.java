/*
 * Parser failure carrying a Reason, IllegalData or UnknownTag; only code in this package can
 * construct it.
 */
package jp.teldera.app_barcodereader.model.exception;

public class IconitParserException extends Exception {

	private Reason reason;

	IconitParserException(Reason reason, String errorMessage) {
		super(errorMessage);
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}

	public enum Reason {
		IllegalData, UnknownTag;
	}

}
