/*
 * Describes one downloadable app offer: IDs, store link, icon, package name, description, points,
 * price, status and position.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * Points and position are ints, while price and status stay strings.
 */
public class DLAppliInfoResponse {
    /** アプリID */
    public String appliId;

    /** アプリ名 */
    public String name;

    /** GooglePlayURL(Android) */
    public String googleplay;

    /** アイコンURL */
    public String icon;

    /** パッケージ名(Android) */
    public String packageName;

    /** ミッションID(Android) */
    public String missionId4android;

    /** アプリの説明文 */
    public String description;

    /** ポイント */
    public int points;

    /** 価格 */
    public String price;

    /** ステータス */
    public String status;

    /** 順番 */
    public int position;
}
