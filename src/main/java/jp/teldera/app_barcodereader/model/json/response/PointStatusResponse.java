/*
 * Status of one point action: current and next status, pickup, points, and numeric limits (count,
 * intervals, limited, max) plus cycle and position.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PointStatusResponse {
	/** ステータス */
    public String status;
    
    /** 次回ステータス */
    public String next;
    
    /** Pick Up */
    public int pickup;

    /** ポイント数 */
    public int points;

    public int action;

    public int count;

    public String cycle;

    public int intervals;

    public int limited;

    public int max;

    public int position;
}
