/*
 * Product reply in which every field, score included, is held as a string.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * Monotalkの商品用応答
 */
public class MonotalkGoodsResponse {

	/** スコア */
	public String score;

	/** 商品名 */
	public String goods_name;

	/**
	 * Compositions text, kept as a raw string like the other fields.
	 */
	public String compositions;

	/** アレルゲン */
	public String allergen;
	
	/** レビュー */
	public String reviews;
}
