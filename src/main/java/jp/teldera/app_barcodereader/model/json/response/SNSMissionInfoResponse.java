/*
 * One SNS mission entry: ID, name, icon URL, points, description, status, position and link URL.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * Shaped like DLAppliInfoResponse, but it adds url and has no store fields.
 */
public class SNSMissionInfoResponse {
    /** ミッションID */
    public String snsmissionId;

    /** ミッション名 */
    public String snsmissionName;

    /** アイコンURL */
    public String icon;

    /** ポイント */
    public int points;

    /** 説明文 */
    public String description;

    /** ステータス */
    public String status;

    /** 順番 */
    public int position;

    /** URL */
    public String url;
}
