/*
 * CommonResponse whose only addition, getHistory, returns the inherited histories array as it is.
 */
package jp.teldera.app_barcodereader.model.json.response;

import jp.teldera.app_barcodereader.model.json.History;

public class UpgradeResponse extends CommonResponse {

	/**
	 * 履歴の取得
	 */
	public History[] getHistory() {
		return histories;
	}
}
