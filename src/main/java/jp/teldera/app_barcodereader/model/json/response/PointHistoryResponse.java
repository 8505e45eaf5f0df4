/*
 * One point history row: a date string, int points, a comment and an action code held as a long.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PointHistoryResponse {
	/** 取得日時 */
	public String date;

	/** ポイント */
	public int points;

	/** 付与や消費の説明 */
	public String comment;

	/** アクション */
	public long action;
}
