package jp.teldera.app_barcodereader.model.json.response;

/**
 * Invitation招待応答
 */
public class InvitationInviteResponse {
	/**
	 * 結果
	 */
	public String result;
}
