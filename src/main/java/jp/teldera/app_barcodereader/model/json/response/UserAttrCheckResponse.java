/*
 * Attribute check reply whose result is a boolean, unlike the string results elsewhere.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class UserAttrCheckResponse {
    /** 結果 */
	public boolean result;
}
