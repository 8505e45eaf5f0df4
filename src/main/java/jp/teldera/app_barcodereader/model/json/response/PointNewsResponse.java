/*
 * One point news entry: an image, a link URL and an int display position.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class PointNewsResponse {
	/** 画像 */
	public String image;

	/** リンク先 */
	public String url;

	/** 表示位置 */
	public int position;}
