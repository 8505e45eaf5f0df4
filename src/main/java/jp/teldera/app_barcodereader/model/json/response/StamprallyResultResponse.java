package jp.teldera.app_barcodereader.model.json.response;

/**
 * スタンプラリー結果の問い合わせ
 */
public class StamprallyResultResponse {
	/** 結果 */
	public String result;
}
