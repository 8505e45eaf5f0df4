/*
 * Reply listing URL entries as an array of CommonResponse beneath the BaseResponse fields.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class URLInfoResponse extends BaseResponse {

	/** URL情報 */
	public CommonResponse[] urls;
}
