/*
 * CommonResponse plus the terms-of-use text in tos, read through getTos.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class TosResponse extends CommonResponse {
	/** 利用規約 */
	public String tos;

	/**
	 * tosのデータを取得します。
	 */
	public String getTos() {
		return tos;
	}
}
