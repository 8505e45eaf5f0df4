/*
 * Carries two event IDs, resultEventId and currentEventId, both as strings.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * スタンプラリー情報の応答
 */
public class StamprallyInfoResponse {
	public String resultEventId;

	public String currentEventId;
}
