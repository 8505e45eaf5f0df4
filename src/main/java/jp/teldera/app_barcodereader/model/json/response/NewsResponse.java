/*
 * One news item: language, description, icon ID, links, type, view ID, order and ad flag. It also
 * has a lazily built ImageConnect that carries the item's iconitId.
 */
package jp.teldera.app_barcodereader.model.json.response;

import jp.teldera.app_barcodereader.connect.ImageConnect;

import net.arnx.jsonic.JSONHint;

public class NewsResponse {

	/** 言語 */
	public String lang;

	/** 説明文 */
	public String desc;

	/** アイコンID */
	public String iconitId;

	/** URL */
	public String url;

	/** タイプ */
	public String type;

	/** 画像URL */
	public String imageURL;

	/** ID */
	public String viewId;

	/** Order */
	public String order;
	
	/** AD */
	public boolean ad;
	
	
	/**
	 * JSONHint excludes this helper from JSON, so it is neither read from nor written to the
	 * payload.
	 */
	@JSONHint(ignore=true)
	protected ImageConnect connect;

	/**
	 * Writes imageURL.
	 */
	public void setIconURL(String url) {
		this.imageURL = url;
	}
	
	@JSONHint(ignore=true)
	public ImageConnect getConnect() {
		if (connect == null) {
			connect = new ImageConnect();
		}
		// Copied on every call, so a later change to iconitId reaches the cached ImageConnect.
		connect.iconitId = iconitId;
		return connect;
	}
}
