/*
 * Holds only the result string of an apply request.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * スタンプラリー申請の応答
 */
public class StamprallyApplyResponse {
	public String result;
}
