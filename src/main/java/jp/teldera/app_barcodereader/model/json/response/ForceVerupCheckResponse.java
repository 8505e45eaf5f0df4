package jp.teldera.app_barcodereader.model.json.response;

/**
 * Int fields default to 0 when missing, so a missing force reads as 0.
 */
public class ForceVerupCheckResponse {
	
	/** 結果 */
	public String result;
	
	/** 強制アップデート */
	public int force;
	
	/** もらえるポイント */
	public int points;
	
	/** もらえる特典数  */
	public int rewards;

	/** エラーメッセージ */
	public String errmsg;

	/** エラーコード */
	public int errcode;
}
