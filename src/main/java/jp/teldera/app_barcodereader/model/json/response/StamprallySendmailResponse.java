/*
 * Holds only the result string of a send-mail request.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * スタンプラリーメール送信の応答
 */
public class StamprallySendmailResponse {
	public String result;
}
