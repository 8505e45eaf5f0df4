/*
 * Invitation check reply whose reward field, the points received so far, arrives as a string.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class InvitationCheckResponse {
	/** 現在もらったポイント */
	public String reward;
}
